// Stand-in for the VPN SDK's OpenVPN transport registrations (unified.vpn.sdk.OpenVpnTransportConfig).
package unified.vpn.sdk;

public class OpenVpnTransportConfig extends TransportConfig {
    private OpenVpnTransportConfig(String name) {
        super(name);
    }

    public static TransportConfig tcp() {
        return new OpenVpnTransportConfig("openvpn_tcp");
    }

    public static TransportConfig udp() {
        return new OpenVpnTransportConfig("openvpn_udp");
    }
}
