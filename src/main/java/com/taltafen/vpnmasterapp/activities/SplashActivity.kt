package com.taltafen.vpnmasterapp.activities

import G1.A_2

import I2.g_2

import S4.H0_2

import W2.n_2

import W3.y_2

import Y1.d_2
import Y1.q_2

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.a_2
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.TextView

import com.ads.control.ads.AperoAd
import com.ads.control.ads.AperoAdCallback

import com.taltafen.vpnmasterapp.R
import com.taltafen.vpnmasterapp.dotloader.DotLoader

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd

import h.j_2

import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executor

import prefs.AppPreferences

import unified.vpn.sdk.e5

import v3.b_2
import v3.i

import w3.h_2
import w3.k_2

@SuppressLint("CustomSplashScreen")
class SplashActivity : j_2() {
    lateinit var dotLoader: DotLoader
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)


        // The stored language_code defaults to "en" and is lowercased with the device's default
        // locale before it is applied.
        if ((AppPreferences.getInstance().preferences as SharedPreferences).getBoolean("is_language_change", false)) {
            val r: Resources = resources
            val dm: DisplayMetrics = r.displayMetrics
            val conf: Configuration = r.configuration
            val string: String = (AppPreferences.getInstance().preferences as SharedPreferences)
                .getString("language_code", "en")!!.lowercase(Locale.getDefault())


            val newLang = Locale(string)
            conf.setLocale(newLang)
            r.updateConfiguration(conf, dm)
        }
        dotLoader = findViewById(R.id.loder)
        dotLoader.postDelayed({
        }, 2000L)

        val manager: PackageManager = packageManager
        var info: PackageInfo? = null
        try {
            // Flags 0 ask only for basic package info, which is enough for versionName.
            info = manager.getPackageInfo(
                packageName, 0
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.version).text = getString(R.string.version) + info!!.versionName

        // is_contry_selected is reset to an empty string on every launch.
        getSharedPreferences("XproVPN_pref", Context.MODE_PRIVATE).edit().putString("is_contry_selected", "").commit()
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // Without a connection only the dialog is shown, and Retry just dismisses it.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
            val c = AppPreferences.getInstance().editor as SharedPreferences.Editor
            // commit() writes isSplash synchronously, before any navigation is scheduled.
            c.putBoolean("isSplash", true)
            c.commit()


            // Only when a_2.s returns "0" are remote config and ads used. Any other value goes to
            // MainActivity1 after 2 s.
            if (a_2.s(this@SplashActivity) == "0") {
                remoteConfig = (g_2.c().b(
                    i::class.java
                ) as i).a()

                val builder = e5()

                builder.a = 30L

                // Only configSettings is handed to n_2. It carries the 30L taken from builder.
                val configSettings = e5()
                configSettings.a = builder.a
                remoteConfig?.let {
                    O1.h_2.e(it.b, n_2(it, 1, configSettings))
                }
                remoteConfig?.let { config ->
                    // fetch with the stored minimum interval, then activate the fetched values
                    val fetchHandler: h_2 = config.e
                    val metadata: k_2 = fetchHandler.g
                    // When no interval has been stored, h_2.i is used as the minimum fetch
                    // interval.
                    val minimumFetchInterval = metadata.a.getLong("minimum_fetch_interval_in_seconds", h_2.i)
                    // The headers are copied so adding the fetch-type header does not change
                    // fetchHandler.h.
                    val headers = HashMap(fetchHandler.h)
                    headers["X-Firebase-RC-Fetch-Type"] = "BASE/1"
                    val storedConfig: q_2 = fetchHandler.e.b()
                    val fetchTask: q_2 = storedConfig.f(fetchHandler.c, w1.h_2(fetchHandler, minimumFetchInterval, headers))
                        .k(Q2.i.INSTANCE, y_2(17))
                    // Activation is chained on the fetch task, so it runs only after the fetch
                    // completes.
                    val activateTask: q_2 = fetchTask.k(config.b, v3.a_2(config))

                    val onConfigFetched = d_2 {

                        // Without a remote config no ad ids are applied, and the splash goes to
                        // the purchase screen after 2 s.
                        if (remoteConfig != null) {
                            val string0 = remoteConfig!!.x(getString(R.string.ads_open))
                            val string1 = remoteConfig!!.x(getString(R.string.ads_native))
                            val string2 = remoteConfig!!.x(getString(R.string.ads_inter))
                            val string3 = remoteConfig!!.x(getString(R.string.ads_banner))
                            val string4 = remoteConfig!!.x(getString(R.string.ads_rewardedad))
                            val string5 = remoteConfig!!.x(getString(R.string.subs_indl))
                            val s15 = remoteConfig!!.x(getString(R.string.adm_nat_ids))
                            val s16 = remoteConfig!!.x(getString(R.string.adm_reward_ids))
                            val s17 = remoteConfig!!.x(getString(R.string.adm_openads_ids))

                            val s18 = remoteConfig!!.x(getString(R.string.adm_inter_ids))
                            val s19 = remoteConfig!!.x(getString(R.string.adm_banner_ids))
                            Log.e("TAG", "onSuccess:-------------- -------$string4")
                            // Null or empty remote values are skipped, so MyApplication keeps
                            // whatever it already held for that slot.
                            if (string0 != null && !string0.isEmpty()) {
                                MyApplication.getInstance().ad1 = string0
                            }
                            if (string1 != null && !string1.isEmpty()) {
                                MyApplication.getInstance().ad_native = string1
                            }
                            if (s17 != null && !s17.isEmpty()) {
                                MyApplication.getInstance().admr = s17
                            }
                            if (string2 != null && !string2.isEmpty()) {
                                MyApplication.getInstance().ad2 = string2
                            }
                            if (s18 != null && !s18.isEmpty()) {
                                MyApplication.getInstance().adminter = s18
                            }
                            if (string3 != null && !string3.isEmpty()) {
                                MyApplication.getInstance().ad3 = string3
                            }
                            if (s19 != null && !s19.isEmpty()) {
                                MyApplication.getInstance().admBanner = s19
                            }
                            if (string4 != null && !string4.isEmpty()) {
                                MyApplication.getInstance().ad4 = string4
                            }
                            if (string5 != null && !string5.isEmpty()) {
                                SubscriptionIntro = string5
                            }
                            if (s15 != null && !s15.isEmpty()) {
                                MyApplication.getInstance().admNative = s15
                            }
                            if (s16 != null && !s16.isEmpty()) {
                                MyApplication.getInstance().admRewarded = s16
                            }


                            // a_2.s is checked again because this block runs after the fetch, not
                            // at launch.
                            if (a_2.s(this@SplashActivity) == "0") {
                                // Closing the ad, failing to show it and failing to load it all
                                // lead to openNextScreen. A successful load only stores the ad.
                                AperoAd.getInstance().loadInterstitialAdSplash(this@SplashActivity, MyApplication.getInstance().adminter,
                                    10000, 5000, object : AperoAdCallback() {
                                        override fun onInterstitialLoad(inter: InterstitialAd?) {
                                            super.onInterstitialLoad(inter)
                                            MyApplication.getInstance().interstitialAd = inter

                                        }

                                        override fun onAdClosed() {
                                            super.onAdClosed()
                                            openNextScreen()
                                        }

                                        override fun onInterstitialShow() {
                                            super.onInterstitialShow()
                                            // The loader is hidden once the interstitial is on
                                            // screen.
                                            dotLoader.visibility = View.GONE
                                        }

                                        override fun onAdFailedToShow(adError: AdError) {
                                            openNextScreen()
                                        }

                                        override fun onAdFailedToLoad(i: LoadAdError?) {
                                            openNextScreen()
                                        }
                                    })

                            } else {
                                Handler(Looper.getMainLooper()).postDelayed({ openNextScreen() }, 2000L)
                            }
                        } else {
                            dotLoader.visibility = View.GONE
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(applicationContext, InAppPurchaseActivitynew::class.java)
                                intent.putExtra("isFrom", "splash")
                                startActivity(intent)
                                finish()
                            }, 2000L)
                        }
                    }
                    val mainExecutor = Y1.j_2.a
                    // onConfigFetched runs on the main executor because it touches views and
                    // starts activities.
                    val completeListener = Y1.n_2(mainExecutor as Executor, onConfigFetched)
                    activateTask.b.i(completeListener)

                    // tie the listener to this activity's lifecycle so it is dropped on stop
                    val fragmentController: H0_2 = L_3
                    val fragmentRefs = A_2.p0_3
                    val reference: Reference<*>? = fragmentRefs.get(this) as WeakReference<*>?
                    var lifecycleFragment: A_2? = reference?.get() as A_2?
                    if (lifecycleFragment == null) {
                        try {
                            lifecycleFragment = (fragmentController.w as i0.o_2).D.A("SupportLifecycleFragmentImpl") as A_2?
                        } catch (e: ClassCastException) {
                            // A fragment of a different type under this tag is reported as
                            // IllegalStateException rather than a bare ClassCastException.
                            throw IllegalStateException(
                                "Fragment with tag SupportLifecycleFragmentImpl is not a SupportLifecycleFragmentImpl",
                                e
                            )
                        }
                        // When no fragment is found under the tag, or the found one has G set, a
                        // fresh A_2 is added under the same tag. Later lookups through the
                        // FragmentManager then find it.
                        if (lifecycleFragment == null || lifecycleFragment.G) {
                            lifecycleFragment = A_2()
                            val fragmentManager: i0.y_2 = (fragmentController.w as i0.o_2).D
                            val transaction = i0.a_2(fragmentManager)
                            transaction.e(0, lifecycleFragment, "SupportLifecycleFragmentImpl", 1)
                            transaction.d(true)
                        }
                        // The fragment is cached by activity so the next lookup skips the
                        // FragmentManager. The reference is weak so the fragment can still be
                        // collected.
                        fragmentRefs.put(this, WeakReference(lifecycleFragment))
                    }
                    val fragment: A_2 = lifecycleFragment
                    // One TaskOnStopCallback is kept per lifecycle fragment. The existing one is
                    // reused, and a new one is made only when none is registered. The fragment
                    // lock stops two callers from each creating one.
                    val stopCallback: Y1.p_2 = synchronized(fragment) {
                        (fragment.e(Y1.p_2::class.java, "TaskOnStopCallback") as Y1.p_2?) ?: Y1.p_2(fragment)
                    }
                    // Registering the listener here lets it be dropped when the activity stops, so
                    // onConfigFetched is not invoked on a stopped splash.
                    stopCallback.h(completeListener)
                    activateTask.p()
                    activateTask.c(mainExecutor, onConfigFetched)
                }
            } else {
                val looper = Looper.getMainLooper()
                Handler(looper).postDelayed({ // This method will be executed once the timer is over
                    val intent = Intent(applicationContext, MainActivity1::class.java)
                    startActivity(intent)
                    finish()
                }, 2000L)
            }
        } else {
            val builder = G1.y_2(this@SplashActivity)
            (builder.w as h.d_2).e = getString(R.string.no_internet)
            (builder.w as h.d_2).g = getString(R.string.please_connect_to_internet)
            val retryText = getString(R.string.retry)
            val retryListener = DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
            val params = builder.w as h.d_2
            params.j = retryText
            params.k = retryListener
            builder.a().show()
        }
    }

    /**
     * "0" leads to the purchase screen tagged isFrom=splash, and any other value leads to
     * MainActivity1. The splash finishes in both cases, so Back does not return to it.
     */
    fun openNextScreen() {
        val intent: Intent = if (a_2.s(applicationContext) == "0") {
            val intent = Intent(applicationContext, InAppPurchaseActivitynew::class.java)
            intent.putExtra("isFrom", "splash")
            intent
        } else {
            val intent = Intent(applicationContext, MainActivity1::class.java)
            intent
        }
        startActivity(intent)
        finish()
    }

    var remoteConfig: b_2? = null


    override fun onResume() {
        super.onResume()
    }


    companion object {
        const val ZERO = 0
    }
}
