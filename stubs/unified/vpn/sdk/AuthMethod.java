// Stand-in for the VPN SDK's login method (unified.vpn.sdk.AuthMethod); the app logs in anonymously.
package unified.vpn.sdk;

public class AuthMethod {
    private AuthMethod() {
    }

    public static AuthMethod anonymous() {
        return new AuthMethod();
    }
}
