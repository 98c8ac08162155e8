// Stand-in for the VPN SDK's state listener (unified.vpn.sdk.VpnStateListener).
package unified.vpn.sdk;

public interface VpnStateListener {
    void vpnStateChanged(VpnState state);

    void vpnError(VpnException e);
}
