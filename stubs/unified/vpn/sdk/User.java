// Stand-in for the VPN SDK's logged-in user (unified.vpn.sdk.User).
package unified.vpn.sdk;

public class User {
}
