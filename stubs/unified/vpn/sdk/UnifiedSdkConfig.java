// Stand-in for the VPN SDK's instance settings (unified.vpn.sdk.UnifiedSdkConfig); the app uses the defaults.
package unified.vpn.sdk;

public class UnifiedSdkConfig {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public UnifiedSdkConfig build() {
            return new UnifiedSdkConfig();
        }
    }
}
