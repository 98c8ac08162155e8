// Stand-in for the VPN SDK's tunnel state (unified.vpn.sdk.VpnState).
package unified.vpn.sdk;

public enum VpnState {
    IDLE, CONNECTING_VPN, CONNECTED, DISCONNECTING, UNKNOWN
}
