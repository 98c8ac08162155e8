// Stand-in for the VPN SDK's transport registration (unified.vpn.sdk.TransportConfig).
package unified.vpn.sdk;

public class TransportConfig {
    private final String name;

    TransportConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
