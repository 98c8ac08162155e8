// Stand-in for the VPN SDK's error type unified.vpn.sdk.VpnPermissionRevokedException.
package unified.vpn.sdk;

public class VpnPermissionRevokedException extends VpnException {
    public VpnPermissionRevokedException(String message) {
        super(message);
    }
}
