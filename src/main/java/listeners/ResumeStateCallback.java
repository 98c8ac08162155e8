/*
 * Answers the VPN state request made on resume: when connected, the shared refresh runnable is
 * queued again on the activity's handler; other states and failures change nothing.
 */
package listeners;

import com.taltafen.vpnmasterapp.activities.MainActivity1;

import unified.vpn.sdk.Callback;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnState;

/** Kind 1: the state asked when the main screen resumes; a connection resumes the connected-time refresh. */
public final class ResumeStateCallback implements Callback<VpnState> {
    private final MainActivity1 activity;

    public ResumeStateCallback(MainActivity1 activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void success(VpnState state) {
        if (state == VpnState.CONNECTED) {
            // Removing it first keeps only one copy queued, so the refresh does not run twice per
            // tick.
            activity.getHandler().removeCallbacks(activity.getRefreshRunnable());
            activity.getHandler().post(activity.getRefreshRunnable());
        }
    }

    @Override
    public void failure(VpnException e) {
    }
}
