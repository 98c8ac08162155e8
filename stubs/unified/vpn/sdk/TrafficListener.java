// Stand-in for the VPN SDK's traffic listener (unified.vpn.sdk.TrafficListener).
package unified.vpn.sdk;

public interface TrafficListener {
    void onTrafficUpdate(long tx, long rx);
}
