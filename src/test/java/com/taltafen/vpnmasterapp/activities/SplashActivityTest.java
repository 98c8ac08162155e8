/*
 * Robolectric tests that build SplashActivity from the package's launch intent and move the main
 * looper's clock by hand, to check what the splash shows and which activity it starts next. The
 * launch helper runs the activity through setup and then 20 ms of posted work. The next helper
 * reads the class name of the next started activity, or null. Choreographer frames are paused
 * before each test, and the values-file property is cleared after each one, so a file named by one
 * test is never read by a later test.
 */
package com.taltafen.vpnmasterapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.media.session.a_2;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltafen.vpnmasterapp.MainApp;
import com.taltafen.vpnmasterapp.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import prefs.AppPreferences;

/** The launcher: version line, the no-internet dialog, and where a subscriber and a free user go. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The free-user test casts this application to MainApp, so the test application has to be that
     * class or the cast throws ClassCastException.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // The splash loader bounces for good: frames must come only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void clearValuesFile() {
        // System properties last for the whole JVM, so without this the file named by the
        // free-user test would still be read by every later launch.
        System.clearProperty(FirebaseRemoteConfig.VALUES_PROPERTY);
    }

    private SplashActivity launch() {
        // Building from the launch intent gives the activity the same intent the launcher sends,
        // not a bare one.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // 20 ms lets work posted during setup run, such as the fetch callbacks and the ad-load
        // failure that AperoAd posts to the main looper. It stays far short of the two-second wait
        // the subscriber test measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return splash;
    }

    private static String next(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call sees only
        // activities started after the first call.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsTheVersion() {
        assertEquals("Version 1.0", ((TextView) launch().findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void withoutNetworkRetryDialogChecksAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network as the active network info gives the splash no connection
        // at launch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After Retry, the expected result is a new SplashActivity started in place of this one,
        // which is left finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
        assertEquals(SplashActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void subscriberReachesMainScreenAfterTwoSeconds() {
        a_2.setSubscribed(app, true);
        SplashActivity splash = launch();
        // Launch already idled 20 ms, so nothing is started at 1920 ms, and MainActivity1 is
        // started by 2020 ms; this brackets a two-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity1.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void freeUserGetsRemoteAdIdsThenPaywallWhenNoAdLoads() throws Exception {
        File values = File.createTempFile("remote_config", ".json");
        values.deleteOnExit();
        // ads_open gets no value here, so the built-in id set below must survive the fetch, while
        // adm_inter_ids and subs_indl replace their values.
        Files.writeString(values.toPath(), "{\"adm_inter_ids\": \"inter-7\", \"ads_open\": \"\", \"subs_indl\": \"intro-7\"}");
        // fetchAndActivate reads this file instead of remote_config.json on the classpath.
        System.setProperty(FirebaseRemoteConfig.VALUES_PROPERTY, values.getPath());
        MainApp mainApp = (MainApp) app;
        mainApp.setAdOpen("built-in");
        SplashActivity splash = launch();
        assertEquals("inter-7", mainApp.getAdmInter());
        assertEquals("built-in", mainApp.getAdOpen());
        assertEquals("intro-7", SplashActivity.Companion.getSubscriptionIntro());
        // The paywall has already started within launch's 20 ms, because the interstitial load
        // fails on the next main-looper turn.
        Intent paywall = shadowOf(splash).getNextStartedActivity();
        assertEquals(InAppPurchaseActivitynew.class.getName(), paywall.getComponent().getClassName());
        assertEquals("splash", paywall.getStringExtra("isFrom"));
        // Three more seconds start nothing else, so the failed ad leads to the paywall alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(next(splash));
    }

    @Test
    public void appliesTheStoredLanguage() {
        // commit writes synchronously, unlike apply, so the stored language is in place before the
        // activity reads it during setup.
        AppPreferences.getInstance().editor.putBoolean("is_language_change", true).putString("language_code", "fr").commit();
        SplashActivity splash = launch();
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
