// Stand-in for a country of the VPN SDK's partner backend (unified.vpn.sdk.Country).
package unified.vpn.sdk;

public class Country {
    private String country;
    private int servers;

    /** ISO code, e.g. "US". */
    public String getCountry() {
        return country;
    }

    /** Number of servers in the country. */
    public int getServers() {
        return servers;
    }
}
