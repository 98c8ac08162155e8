package listeners;

import android.util.Log;

import com.taltafen.vpnmasterapp.activities.MainActivity1;

import unified.vpn.sdk.Callback;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnState;

/**
 * Kind 1: the anonymous login of the main screen (a failure is shown like any VPN error). Kind 2: the state
 * asked on each refresh; a connection shows the connected icon and the connected layouts.
 */
public final class CheckVpnStateCallback<T> implements Callback<T> {
    private final MainActivity1 activity;
    private final int kind;

    public CheckVpnStateCallback(MainActivity1 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void success(T result) {
        if (kind == 1) {
            // Kind 1 only logs a successful login.
            Log.i("MainActivity", "logged in");
        } else if (result == VpnState.CONNECTED) {
            MainActivity1.startIconAnimation(0, activity.getConnectIcon(), activity, true, activity.getConnectedIcons());
            activity.setLayoutsVisible(true);
        }
    }

    @Override
    public void failure(VpnException e) {
        // A kind 2 failure is ignored, and the screen keeps its last state.
        if (kind == 1) {
            activity.showErrorMessage(e);
        }
    }
}
