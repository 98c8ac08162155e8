/*
 * Tests the connect screen: logging in on open, connecting and disconnecting with the elapsed-time
 * text and the review prompt, traffic figures, the message for each VPN error, choosing a country,
 * and the back dialog. The SDK is called directly through the nested Callback, which stores each
 * answer in the static answer field for the helpers loggedIn and state to return. Frames are paced
 * by the clock set up in framesFollowTheClock, and idle moves that clock forward, which also runs
 * posted work such as the time refresh.
 */
package com.taltafen.vpnmasterapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.taltafen.vpnmasterapp.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.AppPreferences;
import unified.vpn.sdk.HydraVpnTransportException;
import unified.vpn.sdk.NetworkRelatedException;
import unified.vpn.sdk.PartnerApiException;
import unified.vpn.sdk.SessionConfig;
import unified.vpn.sdk.UnifiedSdk;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnPermissionDeniedException;
import unified.vpn.sdk.VpnPermissionRevokedException;
import unified.vpn.sdk.VpnState;

/** The connect screen against the VPN SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
    /**
     * Shared by every Callback instance and holding only the latest answer. A helper reads it
     * straight after its call, so it gets the earlier answer if the callback has not run yet.
     */
    private static Object answer;
    /**
     * Kept so that stopPulse can reach the screen after the test.
     */
    private ActivityController<MainActivity1> controller;

    private static Object loggedIn() {
        UnifiedSdk.getInstance().getBackend().isLoggedIn(new Callback<>());
        return answer;
    }

    private static Object state() {
        UnifiedSdk.getVpnState(new Callback<>());
        return answer;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Posted work waits behind a layout pass, which runs with the next frame. */
    private static void idle(int seconds) {
        // idleFor moves the clock by the given seconds and runs everything that falls due, with a
        // frame every 250 ms. Zero runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private MainActivity1 open() {
        controller = Robolectric.buildActivity(MainActivity1.class).setup();
        return controller.get();
    }

    /**
     * The state icon pulses forever, and by default each frame advances the clock and posts the next at once,
     * so idling would never end: frames run only as time passes, four a second, and the pulse stops after a test.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
    }

    @After
    public void stopPulse() {
        // The icon may have no animation, hence the null check.
        if (controller.get().getConnectIcon().getAnimation() != null) {
            controller.get().getConnectIcon().getAnimation().setAnimationListener(null);
        }
    }

    @Test
    public void logsInThenConnectAndDisconnectShowOnScreen() {
        // Before the screen opens the backend reports not logged in; opening the screen logs in.
        assertEquals(false, loggedIn());
        MainActivity1 main = open();
        assertEquals(true, loggedIn());
        // review[0] counts review requests and review[1] counts launches. Both go through a
        // FakeReviewManager that is put in place before any connect.
        int[] review = new int[2];
        main.setInAppReviewManager(new FakeReviewManager(main) {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                review[0]++;
                return super.requestReviewFlow();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                review[1]++;
                return super.launchReviewFlow(activity, info);
            }
        });

        main.findViewById(R.id.connectButton).performClick();
        assertEquals(VpnState.CONNECTED, state());
        // While connected, both the connecting and the disconnected layouts are visible and the
        // icon uses the connected drawable.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cltConnecting).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cltDisconnected).getVisibility());
        assertEquals(R.drawable.ic_connected, shadowOf(main.getConnectIcon().getDrawable()).getCreatedFromResId());
        idle(2);
        // Two seconds after connecting: 2 / 3600 = 0 hours, 2 / 60 % 60 = 0 minutes and 2 % 60 = 2
        // seconds, shown as 00:00:02.
        assertEquals("00:00:02", text(main, R.id.timeText));
        // The connected time stands still while the screen is paused and goes on when it resumes.
        controller.pause();
        idle(3);
        assertEquals("00:00:02", text(main, R.id.timeText));
        controller.resume();
        // The time is measured from the moment of connecting, not counted up, so after resume the
        // three paused seconds appear at once: 2 + 3 = 5.
        idle(0);
        assertEquals("00:00:05", text(main, R.id.timeText));
        // No review is asked for while the session is connected.
        assertEquals(0, review[0]);

        main.findViewById(R.id.connectButton).performClick();
        idle(1);
        // After a second the disconnect has reached IDLE, which hides the connecting layout and
        // shows the button text again.
        assertEquals(VpnState.IDLE, state());
        assertEquals(View.GONE, main.findViewById(R.id.cltConnecting).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.connectButtonText).getVisibility());
        assertEquals(R.drawable.ic_disconnected, shadowOf(main.getConnectIcon().getDrawable()).getCreatedFromResId());
        // Disconnecting asks for a review once and, since the request succeeds, launches it once.
        assertEquals(1, review[0]);
        assertEquals(1, review[1]);
    }

    @Test
    public void trafficShowsInBinaryUnits() {
        // Traffic reported before the screen opens is shown on open: 1536 / 1024 = 1.5 KB and 2048
        // / 1024 = 2.0 KB, with one decimal.
        UnifiedSdk.notifyTraffic(1536, 2048);
        MainActivity1 main = open();
        assertEquals("1.5 KB", text(main, R.id.uploadText));
        assertEquals("2.0 KB", text(main, R.id.downloadText));
        // Later traffic updates the texts at once, with no idling.
        UnifiedSdk.notifyTraffic(2048, 1536);
        assertEquals("2.0 KB", text(main, R.id.uploadText));
        assertEquals("1.5 KB", text(main, R.id.downloadText));
    }

    @Test
    public void eachErrorTypeShowsItsMessage() {
        // Starting a session before logging in fails, and that error is kept as the not-authorized
        // case.
        UnifiedSdk.getInstance().getVpn().start(new SessionConfig.Builder().build(), new Callback<Void>());
        Object notAuthorized = answer;
        MainActivity1 main = open();
        // Each row pairs an error with the string resource whose text the toast must show.
        // PartnerApiException is told apart by its message and HydraVpnTransportException by its
        // code.
        Object[][] cases = {
                {notAuthorized, R.string.error_not_authorized},
                {new PartnerApiException("TRAFFIC_EXCEED"), R.string.traffic_exceed},
                {new PartnerApiException("SERVER_UNAVAILABLE"), R.string.vpn_error},
                {new NetworkRelatedException("offline"), R.string.connection_not_available},
                {new VpnPermissionRevokedException("revoked"), R.string.error_vpn_permission_revoked},
                {new VpnPermissionDeniedException("denied"), R.string.error_vpn_permission_denied},
                {new HydraVpnTransportException(181), R.string.error_network_blocked},
                {new HydraVpnTransportException(191), R.string.error_transport_191},
                {new HydraVpnTransportException(500), R.string.error_vpn_strategy},
        };
        for (Object[] c : cases) {
            main.vpnError((VpnException) c[0]);
            assertEquals(main.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        // Other VPN errors are only logged.
        ShadowToast.reset();
        main.vpnError(new VpnException("other"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void chosenCountryIsStoredAndShownOrOpensThePaywall() {
        MainActivity1 main = open();
        choose(main, false);
        assertEquals("DE", AppPreferences.getInstance().preferences.getString("selected_country", null));
        assertEquals("Germany", text(main, R.id.countryNameText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.countryNameText).getVisibility());
        View flag = main.findViewById(R.id.countryFlagImage);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals(R.drawable.de, shadowOf(((android.widget.ImageView) flag).getDrawable()).getCreatedFromResId());
        // Once a free country is stored, its name and flag become visible and a toast confirms the
        // choice.
        assertEquals(main.getString(R.string.connect_to_any_server), ShadowToast.getTextOfLatestToast());

        // A new location while connected ends the session, so the next connect uses it.
        main.findViewById(R.id.connectButton).performClick();
        choose(main, false);
        assertEquals(VpnState.IDLE, state());

        // US is stored first so the test can show that a premium choice leaves it unchanged.
        AppPreferences.getInstance().editor.putString("selected_country", "US").commit();
        choose(main, true);
        Intent paywall = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppPurchaseActivitynew.class.getName(), paywall.getComponent().getClassName());
        // The paywall is told that it was opened from the main screen.
        assertEquals("main", paywall.getStringExtra("isFrom"));
        assertEquals("US", AppPreferences.getInstance().preferences.getString("selected_country", null));
    }

    /** Opens the location list from the screen and returns Germany from it. */
    private static void choose(MainActivity1 main, boolean premium) {
        main.findViewById(R.id.changeCountryButton).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ServerActivity.class.getName(), request.getComponent().getClassName());
        Bundle bundle = new Bundle();
        // The same JSON the list screen puts under Country_data, here for Germany with six servers
        // and the given premium flag.
        bundle.putString("Country_data", "{\"country\":{\"country\":\"DE\",\"servers\":6},\"isPremium\":" + premium + "}");
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Bundle", bundle));
    }

    @Test
    public void moreAppsOpensTheStorePage() {
        MainActivity1 main = open();
        main.findViewById(R.id.moreapps).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is opened as a VIEW intent on the more-apps URL resource.
        assertEquals(Uri.parse(main.getString(R.string.more_apps_url)), intent.getData());
    }

    @Test
    public void backAsksAndOkFinishes() {
        MainActivity1 main = open();
        main.onBackPressed();
        // Back alone only shows a confirmation dialog.
        assertFalse(main.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's message is handled on the main looper, so the looper is idled before the
        // check.
        idle(1);
        assertTrue(main.isFinishing());
    }

    /** Keeps the stand-in's answer (or error) in {@link #answer}. */
    private static final class Callback<T> implements unified.vpn.sdk.Callback<T>, unified.vpn.sdk.CompletableCallback {
        @Override
        public void success(T result) {
            answer = result;
        }

        @Override
        public void failure(VpnException e) {
            answer = e;
        }

        /**
         * complete leaves answer as it was, so after a call that only completes, answer still
         * holds the earlier value.
         */
        @Override
        public void complete() {
        }

        @Override
        public void error(VpnException e) {
            // error and failure both store the exception in answer, so the same class serves both
            // result callbacks and completion callbacks.
            answer = e;
        }
    }
}
