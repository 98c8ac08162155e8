package com.taltafen.vpnmasterapp

import notification.NotificationChannels

import service.SystemServices

import callbacks.AppCallbacks

import tasks.PendingTask

import helpers.SharedHelper

import android.app.Application
import android.app.NotificationManager
import android.os.Build
import android.os.StrictMode
import android.webkit.WebView

import androidx.lifecycle.B_2
import androidx.lifecycle.p_2

import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

import startup.StartupJob

import java.util.ArrayList

import base.BaseApplication

import coroutines.CoroutineLauncher
import coroutines.DispatcherProvider

import reflection.ClassReference

import unified.vpn.sdk.D6
import unified.vpn.sdk.F6
import unified.vpn.sdk.F_2
import unified.vpn.sdk.G4_2
import unified.vpn.sdk.HydraCredentialsSource
import unified.vpn.sdk.HydraTransportFactory
import unified.vpn.sdk.OpenVpnCredentialsSource
import unified.vpn.sdk.OpenVpnTransportFactory
import unified.vpn.sdk.R7
import unified.vpn.sdk.X4
import unified.vpn.sdk.a2_2
import unified.vpn.sdk.e8
import unified.vpn.sdk.f8
import unified.vpn.sdk.g8
import unified.vpn.sdk.i8
import unified.vpn.sdk.k0_2
import unified.vpn.sdk.k_2
import unified.vpn.sdk.q8

class MainApp : BaseApplication(), p_2 {
    companion object {
        lateinit var instance: MainApp
        @JvmField
        val sharedHelper = SharedHelper(15)
    }
    /**
     * Runs in every process of the app, so work here must tolerate being repeated per process; the
     * instance is set right after super so later steps and callbacks can reach it.
     */
    override fun onCreate() {
        super.onCreate()
        instance=this
        getSharedPreferences("XproVPN_pref", MODE_PRIVATE).edit()
        // From P on, two processes may not share one WebView data directory, so any process other
        // than the main one (whose name equals the package name) gets its own suffix; this has to
        // happen before any WebView is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        CoroutineLauncher.launch(CoroutineLauncher.scopeOf(DispatcherProvider.background), null, StartupJob(2, null), 3)
        // Register this app as a lifecycle observer
        B_2.D.A.a(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder = StrictMode.VmPolicy.Builder()
            builder.detectFileUriExposure()
            StrictMode.setVmPolicy(builder.build())
        }
        // Notification channels exist only from O on; creating a channel with an existing id just
        // updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: String = getResources().getString(R.string.app_name) + ""
            val description: String =
                getResources().getString(R.string.app_name) + getString(R.string.vpn_status)
            NotificationChannels.prepare()
            val builder = NotificationChannels.create(getPackageName(), channelName)
            builder.setDescription(description)
            (SystemServices.notificationService(this) as NotificationManager).createNotificationChannel(builder)
        }
        // A stored host and carrier id override the built-in defaults; with nothing stored, the
        // defaults given here are used.
        val sharedPreferences = getSharedPreferences("NORTHGHOST_SHAREDPREFS", MODE_PRIVATE)
        val sdkConfiguration = k0_2.f()
        sdkConfiguration.hosts.add(sharedPreferences.getString("com.northghost.afvclient.STORED_HOST_KEY", "https://awebhtpo3u8g5t.ecoweb-network.com")!!)
        sdkConfiguration.carrierId = sharedPreferences.getString("com.northghost.afvclient.CARRIER_ID_KEY", "touchvpn")!!
        val brand = sdkConfiguration.build()
        // Three transports are registered; both OpenVPN entries share the same factory and
        // credentials source and differ only by their name.
        val vpnRouterList = ArrayList<R7>()
        val hydraTF = ClassReference.of(HydraTransportFactory::class.java)
        val hydraCS = ClassReference.of(HydraCredentialsSource::class.java)
        vpnRouterList.add(R7("hydra", hydraTF, hydraCS))
        val openVpnTcpTF = ClassReference.of(OpenVpnTransportFactory::class.java)
        val openVpnTcpCS = ClassReference.of(OpenVpnCredentialsSource::class.java)
        vpnRouterList.add(R7("openvpn_tcp", openVpnTcpTF, openVpnTcpCS))
        val openVpnUdpTF = ClassReference.of(OpenVpnTransportFactory::class.java)
        val openVpnUdpCS = ClassReference.of(OpenVpnCredentialsSource::class.java)
        vpnRouterList.add(R7("openvpn_udp", openVpnUdpTF, openVpnUdpCS))
        e8.a
        val transportWorker = q8.b().g
        PendingTask.call(k_2(transportWorker, 15, vpnRouterList), transportWorker.b, null).continueWith(F_2(), q8.k, null)
        val innerProvider = a2_2()
        val iCredentialsProvider = i8(innerProvider)
        q8.b()
        val sdkRegistry = f8.a
        // Create the "[vpnAccess]" instance only once and start its setup in the background
        synchronized(sdkRegistry) {
            if (sdkRegistry.get("[vpnAccess]") == null) {
                val vpnSdk = g8(brand, iCredentialsProvider)
                q8.b()
                val initWorker = q8.b().g
                PendingTask.call(G4_2(initWorker, brand, iCredentialsProvider), initWorker.b, null)
                sdkRegistry.put("[vpnAccess]", vpnSdk)
            }
        }
        // The first assignment to e is always overwritten by the package name two lines below.
        val appInfo = D6()
        appInfo.e = ""
        appInfo.a = getResources().getString(R.string.app_name)
        appInfo.e = getPackageName()
        val appConfig = F6(appInfo)
        val configWorker = q8.b().g
        PendingTask.call(k_2(configWorker, 16, appConfig), configWorker.b, null).then(X4(15))
        q8.b().a.b()
        // Debug logging is enabled before configure so the configuration step itself gets logged;
        // the customer info request needs the shared instance, so it must follow configure.
        val revenueCatKey = getString(R.string.public_google_api_key)
        val builder = Purchases.Companion
        builder.logLevel = LogLevel.DEBUG
        builder.configure(PurchasesConfiguration.Builder(this, revenueCatKey).build())
        builder.sharedInstance.getCustomerInfo(AppCallbacks(29, this))
    }
}
