/*
 * Stand-in for the VPN SDK's tunnel control (unified.vpn.sdk.Vpn). No tunnel is built: a start by a logged-in user
 * moves IDLE -> CONNECTING_VPN -> CONNECTED and a stop moves back to IDLE, each change reaching every
 * VpnStateListener. A start without login fails with NOT_AUTHORIZED; a stop with no session running fails.
 */
package unified.vpn.sdk;

public class Vpn {
    private final Backend backend;

    Vpn(Backend backend) {
        this.backend = backend;
    }

    /**
     * Config is ignored here; the real SDK connects using it.
     */
    public void start(SessionConfig config, CompletableCallback callback) {
        if (!backend.isLoggedIn()) {
            callback.error(new PartnerApiException("NOT_AUTHORIZED"));
            return;
        }
        UnifiedSdk.changeState(VpnState.CONNECTING_VPN);
        UnifiedSdk.changeState(VpnState.CONNECTED);
        callback.complete();
    }

    public void stop(String reason, CompletableCallback callback) {
        if (UnifiedSdk.currentState() == VpnState.IDLE) {
            callback.error(new VpnException("No VPN session to stop"));
            return;
        }
        UnifiedSdk.changeState(VpnState.IDLE);
        callback.complete();
    }
}
