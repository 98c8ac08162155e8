package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taltafen.vpnmasterapp.R;
import com.taltafen.vpnmasterapp.activities.MainActivity1;
import com.taltafen.vpnmasterapp.activities.MenuActivity;
import com.taltafen.vpnmasterapp.activities.ServerActivity;

import prefs.AppPreferences;
import unified.vpn.sdk.Callback;
import unified.vpn.sdk.CompletableCallback;
import unified.vpn.sdk.SessionConfig;
import unified.vpn.sdk.UnifiedSdk;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnState;

/**
 * The main screen's clicks. Kind 0: the store page of the publisher's other apps; 1: the location list
 * (request 3000); 2: the menu; 3: the connect button, which connects when idle and disconnects when connected.
 */
public final class MainClickListener implements View.OnClickListener, Callback<VpnState>, CompletableCallback {
    private final MainActivity1 activity;
    private final int kind;

    public MainClickListener(MainActivity1 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_url))));
                break;
            case 1:
                // Request 3000 must match the code the main screen checks when it reads the chosen
                // country.
                activity.startActivityForResult(new Intent(activity, ServerActivity.class), 3000);
                break;
            case 2:
                activity.startActivity(new Intent(activity, MenuActivity.class));
                break;
            default:
                // Kind 3 and any other value land here. The state is fetched first, so the tap
                // acts on the current state.
                UnifiedSdk.getVpnState(this);
        }
    }

    /** Kind 3: the current state decides between connect and disconnect; other states are left to finish. */
    @Override
    public void success(VpnState state) {
        // Connecting and other in-between states do nothing, so a second tap while connecting does
        // not start again.
        if (state == VpnState.IDLE) {
            // The "m_ui" reason matches the one passed to stop.
            SessionConfig.Builder config = new SessionConfig.Builder().withReason("m_ui").withTransport("hydra");
            // The stored location is used when one was chosen; otherwise the SDK picks one.
            String country = AppPreferences.getInstance().preferences.getString("selected_country", null);
            if (country != null) {
                config.withVirtualLocation(country);
            }
            UnifiedSdk.getInstance().getVpn().start(config.build(), this);
        } else if (state == VpnState.CONNECTED) {
            // This object is the stop's completion callback, so a stop error is shown like a
            // connect error.
            UnifiedSdk.getInstance().getVpn().stop("m_ui", this);
        }
    }

    @Override
    public void failure(VpnException e) {
        // Reached when the state itself could not be fetched.
        activity.showErrorMessage(e);
    }

    /** The state listener shows the new state. */
    @Override
    public void complete() {
    }

    @Override
    public void error(VpnException e) {
        activity.showErrorMessage(e);
    }
}
