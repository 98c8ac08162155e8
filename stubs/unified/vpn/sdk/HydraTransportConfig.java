// Stand-in for the VPN SDK's Hydra transport registration (unified.vpn.sdk.HydraTransportConfig).
package unified.vpn.sdk;

public class HydraTransportConfig extends TransportConfig {
    private HydraTransportConfig() {
        super("hydra");
    }

    public static TransportConfig create() {
        return new HydraTransportConfig();
    }
}
