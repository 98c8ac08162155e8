// Stand-in for the VPN SDK's error type unified.vpn.sdk.VpnTransportException.
package unified.vpn.sdk;

public class VpnTransportException extends VpnException {
    public VpnTransportException(String message) {
        super(message);
    }
}
