// Stand-in for the VPN SDK's country list answer (unified.vpn.sdk.AvailableCountries).
package unified.vpn.sdk;

import java.util.List;

public class AvailableCountries {
    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
