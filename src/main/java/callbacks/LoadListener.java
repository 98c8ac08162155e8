package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.taltafen.vpnmasterapp.activities.ServerActivity;

import models.CountryItem;

/**
 * Row listener of the server list; kind 13, the only one: the chosen country goes back, as JSON,
 * to the screen that opened the list.
 */
public final class LoadListener {
    private final ServerActivity activity;

    public LoadListener(int kind, ServerActivity activity) {
        this.activity = activity;
    }

    public void onCountrySelected(CountryItem item) {
        Bundle bundle = new Bundle();
        // The whole row, country and premium mark, goes under "Country_data" inside the "Bundle"
        // extra. The opener must read it with the same keys.
        bundle.putString("Country_data", new Gson().toJson(item));
        // The result is set before finish, so it reaches the screen that started the list.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("Bundle", bundle));
        activity.finish();
    }
}
