// Stand-in for the VPN SDK's root error (unified.vpn.sdk.VpnException), carried by every failure.
package unified.vpn.sdk;

public class VpnException extends Exception {
    public VpnException(String message) {
        super(message);
    }

    public VpnException(Throwable cause) {
        super(cause);
    }
}
