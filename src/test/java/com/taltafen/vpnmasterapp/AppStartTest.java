/*
 * Checks what the application's start leaves behind: MainApp as the shared instance, a
 * notification channel named after the app, and the VPN SDK set up with its default carrier and
 * transports. It also checks that a carrier and host stored in preferences beforehand replace
 * those defaults.
 */
package com.taltafen.vpnmasterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unified.vpn.sdk.ClientInfo;
import unified.vpn.sdk.TransportConfig;
import unified.vpn.sdk.UnifiedSdk;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric builds the manifest's application and runs its onCreate before each test, so
     * this is the app already started.
     */
    private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpTheChannelAndTheVpnSdk() {
        assertSame(app, MainApp.Companion.getInstance());
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName());
        assertEquals(app.getString(R.string.app_name), channel.getName().toString());
        ClientInfo client = UnifiedSdk.getInstance().getClientInfo();
        assertEquals("touchvpn", client.getCarrierId());
        // List equality also fixes the order in which the transports are registered.
        assertEquals(List.of("hydra", "openvpn_tcp", "openvpn_udp"),
                UnifiedSdk.getTransports().stream().map(TransportConfig::getName).collect(Collectors.toList()));
    }

    @Test
    public void storedHostAndCarrierOverrideTheDefaults() {
        app.getSharedPreferences("NORTHGHOST_SHAREDPREFS", 0).edit()
                .putString("com.northghost.afvclient.STORED_HOST_KEY", "https://backend.invalid")
                .putString("com.northghost.afvclient.CARRIER_ID_KEY", "stored_carrier").commit();
        // The first onCreate ran before these values existed, so start is repeated to let it read
        // them. The commit above writes them synchronously so they are in place first.
        app.onCreate();
        ClientInfo client = UnifiedSdk.getInstance().getClientInfo();
        assertEquals("stored_carrier", client.getCarrierId());
        assertEquals(List.of("https://backend.invalid"), client.getUrls());
    }
}
