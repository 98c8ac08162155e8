// Stand-in for the VPN SDK's partner backend error (unified.vpn.sdk.PartnerApiException).
package unified.vpn.sdk;

public class PartnerApiException extends VpnException {
    private final String content;

    public PartnerApiException(String content) {
        super(content);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
