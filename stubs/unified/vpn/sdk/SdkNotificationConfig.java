// Stand-in for the VPN SDK's notification settings (unified.vpn.sdk.SdkNotificationConfig).
package unified.vpn.sdk;

public class SdkNotificationConfig {
    private final String title;
    private final String channelId;

    private SdkNotificationConfig(String title, String channelId) {
        this.title = title;
        this.channelId = channelId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String title;
        private String channelId;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public SdkNotificationConfig build() {
            return new SdkNotificationConfig(title, channelId);
        }
    }
}
