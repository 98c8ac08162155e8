package listeners;

import android.os.SystemClock;

import com.taltafen.vpnmasterapp.activities.MainActivity1;

import runnables.RefreshRunnable;
import unified.vpn.sdk.Callback;
import unified.vpn.sdk.CompletableCallback;
import unified.vpn.sdk.UnifiedSdk;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnState;

/**
 * Kind 1 (a VpnState, after a new location was chosen): a running session is stopped, so the next connect
 * uses the new location. Kind 3 (connected or not, through ConnectedStateAdapter, on each refresh): a connection starts the
 * connected-time refresh; the end of one stops it and shows the idle screen.
 */
public final class ConnectStateCallback<T> implements Callback<T> {
    private final MainActivity1 activity;
    private final int kind;

    public ConnectStateCallback(MainActivity1 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void success(T result) {
        // connectedAt 0 means the refresh is not running; any other value is when the connection
        // was first seen.
        RefreshRunnable refresh = activity.getRefreshRunnable();
        if (kind == 1) {
            if (result == VpnState.CONNECTED) {
                // Only a connected session is stopped. CompletableCallback.EMPTY drops the stop's
                // result, so nothing is shown for it.
                UnifiedSdk.getInstance().getVpn().stop("m_ui", CompletableCallback.EMPTY);
            }
        } else if (Boolean.TRUE.equals(result)) {
            // The guard keeps repeated connected answers from resetting the start time or posting
            // the refresh twice.
            if (refresh.connectedAt == 0) {
                // elapsedRealtime counts since boot, sleep included, so the shown time is
                // unaffected by clock changes.
                refresh.connectedAt = SystemClock.elapsedRealtime();
                activity.getHandler().post(refresh);
            }
        } else if (refresh.connectedAt != 0) {
            // Reset first, so the idle screen is shown once per connection and not on every later
            // refresh.
            refresh.connectedAt = 0;
            activity.getHandler().removeCallbacks(refresh);
            MainActivity1.startIconAnimation(0, activity.getConnectIcon(), activity, false, activity.getDisconnectedIcons());
            activity.setLayoutsVisible(false);
        }
    }

    @Override
    public void failure(VpnException e) {
    }
}
