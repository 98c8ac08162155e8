/*
 * Runs the launch screen: it applies a saved language choice, shows the installed version, then
 * picks a route from the connection state and from the string a_2.s returns. When that string is
 * "0", Firebase Remote Config is fetched and activated, non-empty values are copied into
 * MainApp.instance and SubscriptionIntro, and a splash interstitial is loaded whose close and
 * failure callbacks lead to openNextScreen. For any other string the splash waits two seconds and
 * opens MainActivity1. remoteConfig is the state shared between onCreate and the fetch callback,
 * and the splash calls finish whenever it starts another screen.
 */
package com.taltafen.vpnmasterapp.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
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

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.ads.control.ads.AperoAd
import com.ads.control.ads.AperoAdCallback

import com.taltafen.vpnmasterapp.MainApp
import com.taltafen.vpnmasterapp.R
import com.taltafen.vpnmasterapp.dotloader.DotLoader

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.util.Locale

import prefs.AppPreferences

/**
 * The lint suppression lets the launch screen be an ordinary activity instead of the platform
 * splash screen API.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any callback can run; it is hidden when the interstitial shows
     * or when remoteConfig is found null in the fetch callback.
     */
    lateinit var dotLoader: DotLoader
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)


        // The saved language is applied before the getString calls below, so the version label,
        // dialog texts and Remote Config keys resolve in that locale. The code defaults to "en"
        // and is lowercased, so a stored "FR" becomes the locale fr.
        if (AppPreferences.getInstance().preferences.getBoolean("is_language_change", false)) {
            val r: Resources = resources
            val dm: DisplayMetrics = r.displayMetrics
            val conf: Configuration = r.configuration
            val languageCode: String = AppPreferences.getInstance().preferences
                .getString("language_code", "en")!!.lowercase(Locale.getDefault())


            val newLang = Locale(languageCode)
            conf.setLocale(newLang)
            // updateConfiguration changes this activity's Resources in place, so later lookups use
            // the new locale.
            r.updateConfiguration(conf, dm)
        }
        dotLoader = findViewById(R.id.loder)!!
        dotLoader.postDelayed({
        }, 2000L)

        var info: PackageInfo? = null
        try {
            info = packageManager.getPackageInfo(
                packageName, 0
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The label is the version string resource with versionName appended directly, with no
        // separator added here, so "Version " and 1.2 give "Version 1.2".
        findViewById<TextView>(R.id.version)!!.text = getString(R.string.version) + info!!.versionName

        // is_contry_selected is reset to an empty string on every launch; commit writes it
        // synchronously before the checks below.
        getSharedPreferences("XproVPN_pref", Context.MODE_PRIVATE).edit().putString("is_contry_selected", "").commit()
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // Without a connection only the dialog is shown; Retry opens the splash again, which checks
        // the connection again.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
            // isSplash is set to true only when a connection is present.
            AppPreferences.getInstance().editor.putBoolean("isSplash", true).commit()


            // Only the "0" result uses Remote Config and ads; any other value goes straight to
            // MainActivity1 after two seconds.
            if (a_2.s(this@SplashActivity) == "0") {
                remoteConfig = FirebaseRemoteConfig.getInstance()
                // With a 30-second minimum fetch interval, a relaunch within 30 seconds can be
                // served from cached values instead of a new network fetch.
                remoteConfig?.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(30L).build())
                remoteConfig?.let { config ->
                    // fetch with the stored minimum interval, then activate the fetched values
                    val activateTask = config.fetchAndActivate()

                    // This runs whether the fetch succeeded or failed, because the task result is
                    // never inspected; after a failure getString returns the values already
                    // active, or an empty string when a key has none, which the empty checks below
                    // skip.
                    val onConfigFetched = OnCompleteListener<Boolean> {

                        if (remoteConfig != null) {
                            // Parameter names come from string resources, so the Remote Config
                            // keys are defined in R.string rather than here.
                            val adOpen = remoteConfig!!.getString(getString(R.string.ads_open))
                            val adNative = remoteConfig!!.getString(getString(R.string.ads_native))
                            val adInter = remoteConfig!!.getString(getString(R.string.ads_inter))
                            val adBanner = remoteConfig!!.getString(getString(R.string.ads_banner))
                            val adRewarded = remoteConfig!!.getString(getString(R.string.ads_rewardedad))
                            val subscriptionIntro = remoteConfig!!.getString(getString(R.string.subs_indl))
                            val admNative = remoteConfig!!.getString(getString(R.string.adm_nat_ids))
                            val admRewarded = remoteConfig!!.getString(getString(R.string.adm_reward_ids))
                            val admOpen = remoteConfig!!.getString(getString(R.string.adm_openads_ids))

                            val admInter = remoteConfig!!.getString(getString(R.string.adm_inter_ids))
                            val admBanner = remoteConfig!!.getString(getString(R.string.adm_banner_ids))
                            Log.e("TAG", "onSuccess:-------------- -------$adRewarded")
                            // Null or empty remote values are skipped, so MainApp keeps
                            // whatever it already held for that slot.
                            if (adOpen != null && !adOpen.isEmpty()) {
                                MainApp.instance.adOpen = adOpen
                            }
                            if (adNative != null && !adNative.isEmpty()) {
                                MainApp.instance.ad_native = adNative
                            }
                            if (admOpen != null && !admOpen.isEmpty()) {
                                MainApp.instance.admOpen = admOpen
                            }
                            if (adInter != null && !adInter.isEmpty()) {
                                MainApp.instance.adInter = adInter
                            }
                            if (admInter != null && !admInter.isEmpty()) {
                                MainApp.instance.admInter = admInter
                            }
                            if (adBanner != null && !adBanner.isEmpty()) {
                                MainApp.instance.adBanner = adBanner
                            }
                            if (admBanner != null && !admBanner.isEmpty()) {
                                MainApp.instance.admBanner = admBanner
                            }
                            if (adRewarded != null && !adRewarded.isEmpty()) {
                                MainApp.instance.adRewarded = adRewarded
                            }
                            if (subscriptionIntro != null && !subscriptionIntro.isEmpty()) {
                                SubscriptionIntro = subscriptionIntro
                            }
                            if (admNative != null && !admNative.isEmpty()) {
                                MainApp.instance.admNative = admNative
                            }
                            if (admRewarded != null && !admRewarded.isEmpty()) {
                                MainApp.instance.admRewarded = admRewarded
                            }


                            // a_2.s is read again here. If it no longer returns "0", the
                            // two-second delay leads to openNextScreen, which by the same check
                            // opens MainActivity1.
                            if (a_2.s(this@SplashActivity) == "0") {
                                // The ad unit is admInter as just updated, or MainApp's earlier
                                // value when the remote one was empty. Closing the ad or failing
                                // to load or show it each ends in openNextScreen.
                                AperoAd.getInstance().loadInterstitialAdSplash(this@SplashActivity, MainApp.instance.admInter,
                                    10000, 5000, object : AperoAdCallback() {
                                        override fun onInterstitialLoad(inter: InterstitialAd?) {
                                            super.onInterstitialLoad(inter)
                                            // Storing the loaded ad does not leave the splash;
                                            // only the close and failure callbacks move on.
                                            MainApp.instance.interstitialAd = inter

                                        }

                                        override fun onAdClosed() {
                                            super.onAdClosed()
                                            openNextScreen()
                                        }

                                        override fun onInterstitialShow() {
                                            super.onInterstitialShow()
                                            // The loader is hidden while the ad covers the screen;
                                            // openNextScreen runs later from onAdClosed.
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
                            // Reached only when remoteConfig is null inside the callback; after
                            // two seconds it opens the purchase screen tagged isFrom=splash, like
                            // the "0" branch of openNextScreen.
                            dotLoader.visibility = View.GONE
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(applicationContext, InAppPurchaseActivitynew::class.java)
                                intent.putExtra("isFrom", "splash")
                                startActivity(intent)
                                finish()
                            }, 2000L)
                        }
                    }
                    // onConfigFetched runs on the main thread because it touches views and
                    // starts activities. Tying it to this activity lets it be dropped when the
                    // activity stops, so onConfigFetched is not invoked on a stopped splash.
                    activateTask.addOnCompleteListener(this, onConfigFetched)
                }
            } else {
                Handler(Looper.getMainLooper()).postDelayed({ // This method will be executed once the timer is over
                    val intent = Intent(applicationContext, MainActivity1::class.java)
                    startActivity(intent)
                    finish()
                }, 2000L)
            }
        } else {
            // Without a connection the dialog is the only way forward, since no timer or route is
            // started on this path.
            val builder = AlertDialog.Builder(this@SplashActivity)
            builder.setTitle(getString(R.string.no_internet))
            builder.setMessage(getString(R.string.please_connect_to_internet))
            val retryText = getString(R.string.retry)
            val retryListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                // The new SplashActivity reruns all of onCreate, including the locale, version and
                // preference steps, before checking the connection again.
                startActivity(Intent(applicationContext, SplashActivity::class.java))
                finish()
            }
            builder.setPositiveButton(retryText, retryListener)
            builder.create().show()
        }
    }

    /**
     * a_2.s is read again with the application context: "0" opens InAppPurchaseActivitynew with
     * isFrom=splash, any other value opens MainActivity1. finish removes the splash so Back does
     * not return to it.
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

    /**
     * Set in onCreate only on the "0" path and read back inside the fetch callback; it stays null
     * on every other path.
     */
    var remoteConfig: FirebaseRemoteConfig? = null


    override fun onResume() {
        super.onResume()
    }


    companion object {
        const val ZERO = 0
        /**
         * Process-wide and empty at start; only a non-empty remote value replaces it, so it keeps
         * its last value across splash instances in the same process.
         */
        var SubscriptionIntro = ""
    }
}
