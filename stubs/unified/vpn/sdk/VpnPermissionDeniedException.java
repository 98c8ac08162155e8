// Stand-in for the VPN SDK's error type unified.vpn.sdk.VpnPermissionDeniedException.
package unified.vpn.sdk;

public class VpnPermissionDeniedException extends VpnException {
    public VpnPermissionDeniedException(String message) {
        super(message);
    }
}
