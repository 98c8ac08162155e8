// Stand-in for the VPN SDK's session settings (unified.vpn.sdk.SessionConfig).
package unified.vpn.sdk;

public class SessionConfig {
    private final String reason;
    private final String transport;
    private final String virtualLocation;

    private SessionConfig(String reason, String transport, String virtualLocation) {
        this.reason = reason;
        this.transport = transport;
        this.virtualLocation = virtualLocation;
    }

    public static class Builder {
        private String reason;
        private String transport;
        private String virtualLocation;

        public Builder withReason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder withTransport(String transport) {
            this.transport = transport;
            return this;
        }

        public Builder withVirtualLocation(String virtualLocation) {
            this.virtualLocation = virtualLocation;
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig(reason, transport, virtualLocation);
        }
    }
}
