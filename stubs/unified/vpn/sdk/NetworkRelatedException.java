// Stand-in for the VPN SDK's error type unified.vpn.sdk.NetworkRelatedException.
package unified.vpn.sdk;

public class NetworkRelatedException extends VpnException {
    public NetworkRelatedException(String message) {
        super(message);
    }
}
