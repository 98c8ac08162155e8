package base;

import android.view.View;
import android.widget.Toast;

import com.taltafen.vpnmasterapp.R;
import com.taltafen.vpnmasterapp.activities.ServerActivity;

import unified.vpn.sdk.AvailableCountries;
import unified.vpn.sdk.Callback;
import unified.vpn.sdk.VpnException;

/**
 * The server list's answer to the countries request: either way the progress bar goes; the list
 * shows the countries, or the user is told they could not be loaded.
 */
public final class ActivityCallback implements Callback<AvailableCountries> {
    private final ServerActivity activity;

    public ActivityCallback(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(AvailableCountries countries) {
        // The progress bar goes on both paths, so it stops once any answer comes.
        activity.progressView.setVisibility(View.GONE);
        // The list is shown only on success; after a failure it keeps its earlier visibility.
        activity.regionsRecycler.setVisibility(View.VISIBLE);
        activity.serverAdapter.setRegions(countries.getCountries());
    }

    @Override
    public void failure(VpnException e) {
        activity.progressView.setVisibility(View.GONE);
        // A failure is only reported, and the request is not repeated here.
        Toast.makeText(activity, R.string.error_countries, Toast.LENGTH_SHORT).show();
    }
}
