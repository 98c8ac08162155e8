/*
 * Sets up shared services when the application process starts. It stores itself in a static
 * instance and launches a startup job on a background thread. It then registers for process
 * lifecycle events and creates a notification channel. Next it configures the VPN SDK with client
 * info read from shared preferences, three transports and notification settings. Last, it
 * configures the purchases SDK and requests customer info. The ad unit ids and the interstitial
 * reference are mutable fields on this single instance.
 */
package com.taltafen.vpnmasterapp

import android.app.NotificationChannel

import callbacks.AppCallbacks

import helpers.SharedHelper

import android.app.Application
import android.app.NotificationManager
import android.os.Build
import android.os.StrictMode
import android.util.Log
import android.webkit.WebView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

import startup.StartupJob

import java.util.ArrayList

import base.BaseApplication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unified.vpn.sdk.ClientInfo
import unified.vpn.sdk.CompletableCallback
import unified.vpn.sdk.HydraTransportConfig
import unified.vpn.sdk.OpenVpnTransportConfig
import unified.vpn.sdk.SdkNotificationConfig
import unified.vpn.sdk.TransportConfig
import unified.vpn.sdk.UnifiedSdk
import unified.vpn.sdk.UnifiedSdkConfig

class MainApp : BaseApplication(), DefaultLifecycleObserver {
    companion object {
        /**
         * Assigned first in onCreate. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MainApp
        @JvmField
        val sharedHelper = SharedHelper(15)
    }
    // Ad unit ids; the splash screen replaces them with the remote config's non-empty values.
    var adOpen = ""
    var ad_native = ""
    var admOpen = ""
    var adInter = ""
    var admInter = ""
    var adBanner = ""
    var admBanner = ""
    var adRewarded = ""
    var admNative = ""
    var admRewarded = ""
    /**
     * Holds a loaded interstitial, or null when none is held.
     */
    var interstitialAd: InterstitialAd? = null
    override fun onCreate() {
        super<BaseApplication>.onCreate()
        instance=this
        getSharedPreferences("XproVPN_pref", MODE_PRIVATE).edit()
        // From Android P on, WebView processes of one app cannot share a data directory. A process
        // other than the main one (its name differs from the package name) gets its own suffix.
        // This must run before that process uses any WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        // The job runs on the IO dispatcher, so onCreate does not wait for it. The scope is not
        // kept, so nothing here can cancel the job.
        CoroutineScope(Dispatchers.IO).launch(block = StartupJob(2, null))
        // Register this app as a lifecycle observer
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder = StrictMode.VmPolicy.Builder()
            builder.detectFileUriExposure()
            StrictMode.setVmPolicy(builder.build())
        }
        // Notification channels exist only from API 26. The channel id is the package name, and
        // the SDK notification config below reuses that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: String = getResources().getString(R.string.app_name) + ""
            val description: String =
                getResources().getString(R.string.app_name) + getString(R.string.vpn_status)
            val channel = NotificationChannel(getPackageName(), channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.setDescription(description)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // A stored host or carrier id replaces the built-in default. The default is used only when
        // the key is absent.
        val sharedPreferences = getSharedPreferences("NORTHGHOST_SHAREDPREFS", MODE_PRIVATE)
        val clientInfo = ClientInfo.newBuilder()
            .addUrl(sharedPreferences.getString("com.northghost.afvclient.STORED_HOST_KEY", "https://awebhtpo3u8g5t.ecoweb-network.com")!!)
            .carrierId(sharedPreferences.getString("com.northghost.afvclient.CARRIER_ID_KEY", "touchvpn")!!)
            .build()
        // Three transports are registered: Hydra, then OpenVPN over TCP and over UDP.
        val vpnRouterList = ArrayList<TransportConfig>()
        vpnRouterList.add(HydraTransportConfig.create())
        vpnRouterList.add(OpenVpnTransportConfig.tcp())
        vpnRouterList.add(OpenVpnTransportConfig.udp())
        // The empty callback discards the outcome of the transport update, so a failure there is
        // not reported here.
        UnifiedSdk.update(vpnRouterList, CompletableCallback.EMPTY)
        // The SDK instance is created only once; later calls return the same one.
        UnifiedSdk.getInstance(clientInfo, UnifiedSdkConfig.newBuilder().build())
        // The SDK's notification uses the app name as title and the channel created above.
        UnifiedSdk.update(SdkNotificationConfig.newBuilder().title(getResources().getString(R.string.app_name)).channelId(getPackageName()).build())
        UnifiedSdk.setLoggingLevel(Log.VERBOSE)
        val revenueCatKey = getString(R.string.public_google_api_key)
        // The log level is set on the companion before configure, so it applies from setup onward.
        val builder = Purchases.Companion
        builder.logLevel = LogLevel.DEBUG
        builder.configure(PurchasesConfiguration.Builder(this, revenueCatKey).build())
        // sharedInstance is usable only after configure has run, so this call must stay after the
        // line above.
        builder.sharedInstance.getCustomerInfo(AppCallbacks(29, this))
    }
}
