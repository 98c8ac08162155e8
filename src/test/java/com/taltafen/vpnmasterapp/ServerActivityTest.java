/*
 * Checks the country list screen: it shows the countries the VPN SDK returns, marks premium ones
 * for free users, and hands the chosen country back to the main screen as a result. The
 * vpn.sdk.countries property can point the SDK at another countries file. The fields main and
 * request, set by open, let a test feed the result back to the screen that asked for it.
 */
package com.taltafen.vpnmasterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.revenuecat.purchases.Purchases;
import com.taltafen.vpnmasterapp.activities.InAppPurchaseActivitynew;
import com.taltafen.vpnmasterapp.activities.MainActivity1;
import com.taltafen.vpnmasterapp.activities.ServerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import models.CountryItem;

@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity1 main;
    private Intent request;

    @After
    public void defaultCountries() {
        // Cleared after each test so the next one starts from the default countries.
        System.clearProperty("vpn.sdk.countries");
    }

    /** Opens the list the way the user does: the main screen's change-country button. */
    private ServerActivity open() {
        main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.changeCountryButton).performClick();
        // The list is opened for a result, so its request is kept in order to deliver the answer
        // against it later.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class, request).setup().get();
        // Idling lets the countries arrive and the recycler lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> names(ServerActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads only the rows the RecyclerView has attached as child views.
        for (int i = 0; i < activity.regionsRecycler.getChildCount(); i++) {
            names.add(((TextView) activity.regionsRecycler.getChildAt(i).findViewById(R.id.region_name)).getText().toString());
        }
        return names;
    }

    private static CountryItem choose(ServerActivity activity, int row) {
        activity.regionsRecycler.getChildAt(row).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen country comes back as JSON under Country_data inside the result's Bundle
        // extra, and Gson turns that into a CountryItem.
        return new Gson().fromJson(shadowOf(activity).getResultIntent().getBundleExtra("Bundle").getString("Country_data"), CountryItem.class);
    }

    @Test
    public void listsTheBackendCountriesAndReturnsTheChosenOne() {
        ServerActivity activity = open();
        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertEquals(View.VISIBLE, activity.regionsRecycler.getVisibility());
        assertEquals(List.of("United States", "Germany", "United Kingdom", "Japan", "Canada"), names(activity));
        // Row 1, Germany, carries the premium badge for a free user.
        View premium = activity.regionsRecycler.getChildAt(1).findViewById(R.id.region_premium);
        assertEquals(View.VISIBLE, premium.getVisibility());

        CountryItem chosen = choose(activity, 1);
        assertEquals("DE", chosen.country.getCountry());
        assertTrue(chosen.isPremium);
        // Back on the main screen a free user's premium choice opens the paywall.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(InAppPurchaseActivitynew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherFileGivesAnotherListFreeForSubscribers() throws Exception {
        File file = File.createTempFile("countries", ".json");
        // Two countries with server counts; the screen shows them by full name.
        Files.writeString(file.toPath(), "{\"countries\": [{\"country\": \"FR\", \"servers\": 2}, {\"country\": \"IT\", \"servers\": 1}]}");
        System.setProperty("vpn.sdk.countries", file.getPath());
        // With the entitlement granted no country counts as premium, so the badge is hidden and
        // the chosen item says so.
        Purchases.grantEntitlementForTest("premium");
        shadowOf(Looper.getMainLooper()).idle(); // the app start's customer info arrives
        ServerActivity activity = open();
        assertEquals(List.of("France", "Italy"), names(activity));
        assertEquals(View.GONE, activity.regionsRecycler.getChildAt(0).findViewById(R.id.region_premium).getVisibility());
        assertFalse(choose(activity, 0).isPremium);
    }

    @Test
    public void backendFailureLeavesTheScreenUsable() {
        // A missing file in the cache directory makes the country request fail.
        System.setProperty("vpn.sdk.countries", new File(app.getCacheDir(), "missing.json").getPath());
        ServerActivity activity = open();
        // The progress view is hidden even after a failure, and a toast reports the failure.
        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertEquals(app.getString(R.string.error_countries), ShadowToast.getTextOfLatestToast());

        // The back image still finishes the screen after the failure.
        activity.findViewById(R.id.left_img).performClick();
        assertTrue(activity.isFinishing());
    }
}
