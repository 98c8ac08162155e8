// Stand-in for the VPN SDK's Hydra transport error (unified.vpn.sdk.HydraVpnTransportException).
package unified.vpn.sdk;

public class HydraVpnTransportException extends VpnTransportException {
    private final int code;

    public HydraVpnTransportException(int code) {
        super("Hydra transport error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
