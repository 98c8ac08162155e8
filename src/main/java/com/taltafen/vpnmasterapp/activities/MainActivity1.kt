/*
 * The main VPN screen: it ties the VPN SDK's login, state, traffic and error callbacks to a
 * connect screen with a country picker. onCreate binds the views, registers a
 * notification-permission launcher, starts an anonymous SDK login and sets up click listeners.
 * onStart and onStop add and remove the activity as an SDK listener, and each SDK callback calls
 * updateVpnState, which queries the SDK state through two callback objects. A country chosen on
 * another screen comes back through onActivityResult as Gson JSON. A free country is saved and
 * shown with its flag and name; a premium one opens the purchase screen. showErrorMessage maps SDK
 * exceptions to toasts, and the companion helper plays a looping fade-in across an icon array.
 */
package com.taltafen.vpnmasterapp.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.a_2
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.taltafen.vpnmasterapp.R
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson

import java.util.Locale

import listeners.CheckVpnStateCallback
import listeners.ConnectStateCallback
import listeners.DialogCallback
import listeners.MainClickListener
import listeners.ResumeStateCallback
import models.CountryItem
import permissions.PermissionCallback
import prefs.AppPreference
import review.ReviewCompleteListener
import runnables.RefreshRunnable
import storage.SharedPrefs
import wrappers.CallbackAdapter
import wrappers.ConnectedStateAdapter

import unified.vpn.sdk.AuthMethod
import unified.vpn.sdk.Country
import unified.vpn.sdk.HydraVpnTransportException
import unified.vpn.sdk.NetworkRelatedException
import unified.vpn.sdk.NotificationConverter
import unified.vpn.sdk.PartnerApiException
import unified.vpn.sdk.TrafficListener
import unified.vpn.sdk.UnifiedSdk
import unified.vpn.sdk.VpnException
import unified.vpn.sdk.VpnPermissionDeniedException
import unified.vpn.sdk.VpnPermissionRevokedException
import unified.vpn.sdk.VpnState
import unified.vpn.sdk.VpnStateListener
import unified.vpn.sdk.VpnTransportException

class MainActivity1 : AppCompatActivity(), VpnStateListener, TrafficListener, View.OnClickListener {
    /**
     * Assigned in onCreate. AndroidX only allows registerForActivityResult before the activity is
     * STARTED, so registration cannot move to onStart or later.
     */
    lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    private var mainLayout: LinearLayout? = null

    var inAppReviewManager: ReviewManager? = null
    private var statusText: TextView? = null
    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    private var connectButton: RelativeLayout? = null
    private var connectButtonText: TextView? = null
    private var countryNameText: TextView? = null
    private var countryFlagImage: ImageView? = null
    var timeText: TextView? = null
    var connectIcon: ImageView? = null
    private var downloadText: TextView? = null
    private var uploadText: TextView? = null
    private var changeCountryButton: ImageView? = null
    private var nativeAdLayout: LinearLayout? = null
    private var disconnectLayout: LinearLayout? = null
    private var connectingLayout: LinearLayout? = null
    lateinit var preference: AppPreference
    private var hasPendingUpdate: Boolean = false
    /**
     * Stays null until onActivityResult decodes a returned CountryItem.
     */
    private var new_countryValue: Country? = null
    /**
     * Each icon array has one element. startIconAnimation wraps its index modulo the array size,
     * so with one element it keeps showing the same drawable.
     */
    val connectedIcons = intArrayOf(R.drawable.ic_connected)
    val disconnectedIcons = intArrayOf(R.drawable.ic_disconnected)
    /**
     * Bound to the main looper, so anything it runs runs on the UI thread. onPause removes
     * refreshRunnable from it.
     */
    val handler = Handler(Looper.getMainLooper())
    val refreshRunnable = RefreshRunnable(20, this)
    /**
     * Empty until a non-premium country is picked. It is then persisted under "selected_country".
     */
    var selectedCountry: String = ""

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Passing true shows both the connecting and the disconnected layouts. Passing false hides
     * them and also starts an in-app review flow. In both cases the connect label and icon are
     * shown and the country name and flag are hidden, which is the reverse of the swap in
     * onActivityResult.
     */
    fun setLayoutsVisible(isVisible: Boolean) {
        if (isVisible) {
            connectingLayout?.visibility = View.VISIBLE
            disconnectLayout?.visibility = View.VISIBLE
        } else {
            inAppReviewManager?.requestReviewFlow()?.addOnCompleteListener(ReviewCompleteListener(14, this))
            connectingLayout?.visibility = View.GONE
            disconnectLayout?.visibility = View.GONE
        }
        connectButtonText?.visibility = View.VISIBLE
        connectIcon?.visibility = View.VISIBLE
        countryNameText?.visibility = View.GONE
        countryFlagImage?.visibility = View.GONE
    }

    /**
     * Sends two separate getVpnState requests, each with its own callback object. Every SDK
     * callback in this class ends up here.
     */
    fun updateVpnState() {
        UnifiedSdk.getVpnState(CheckVpnStateCallback(this, 2))
        UnifiedSdk.getVpnState(ConnectedStateAdapter(9, ConnectStateCallback<Boolean>(this, 3), this, false))
    }

    /**
     * outBytes becomes the upload text and inBytes the download text, each formatted by the SDK
     * converter. Every traffic tick also triggers the two state queries in updateVpnState. The
     * `!!` calls rely on onCreate having bound the views, which holds because the listener is only
     * added in onStart.
     */
    override fun onTrafficUpdate(outBytes: Long, inBytes: Long) {
        updateVpnState()
        val uploadSpeed = NotificationConverter.humanReadableByteCount(outBytes)
        val downloadSpeed = NotificationConverter.humanReadableByteCount(inBytes)
        downloadText!!.text = downloadSpeed
        uploadText!!.text = uploadSpeed
    }

    /**
     * The state is refreshed before the error toast is chosen.
     */
    override fun vpnError(error: VpnException) {
        updateVpnState()
        showErrorMessage(error)
    }

    override fun vpnStateChanged(vpnState: VpnState) {
        updateVpnState()
    }


    /**
     * Only request code 3000 with RESULT_OK is handled. The data intent and its "Bundle" extra are
     * required, and `!!` throws if either is missing. "Country_data" holds a JSON CountryItem.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            val result = data!!.getBundleExtra("Bundle")!!
            val serverCountry = Gson().fromJson(result.getString("Country_data"), CountryItem::class.java)
            new_countryValue = serverCountry.country
            val isPremium = serverCountry.isPremium
            if (!isPremium) {
                selectedCountry = new_countryValue!!.country

                // commit() writes synchronously, so the new country is stored before the state
                // queries below run.
                preference.editor.putString(
                    "selected_country",
                    selectedCountry
                ).commit()
                Toast.makeText(
                    this,
                    getString(R.string.connect_to_any_server),
                    Toast.LENGTH_SHORT
                ).show()
                updateVpnState()

                // Swaps the connect label and icon for the country name and flag, the opposite of
                // setLayoutsVisible.
                connectButtonText?.visibility = View.GONE
                connectIcon?.visibility = View.GONE
                connectingLayout?.visibility = View.GONE
                disconnectLayout?.visibility = View.GONE
                countryNameText?.visibility = View.VISIBLE
                countryFlagImage?.visibility = View.VISIBLE
                // A Locale with an empty language and only a country code gives a displayCountry
                // in the default locale, e.g. "US" gives "United States" in an English locale. The
                // flag drawable is looked up by the lowercased code, e.g. "drawable/us".
                val locale = Locale("", new_countryValue?.country)
                countryFlagImage?.setImageResource(
                    resources.getIdentifier(
                        "drawable/" + new_countryValue?.country
                            ?.lowercase(Locale.getDefault()), null, packageName
                    )
                )
                countryNameText?.text = getLocalizedCountryName(locale.displayCountry)

                UnifiedSdk.getVpnState(ConnectStateCallback(this, 1))
            } else {
                // A premium country is not saved. The user is sent to the purchase screen with
                // isFrom set to "main".
                val intent = Intent(this, InAppPurchaseActivitynew::class.java)
                intent.putExtra("isFrom","main")
                startActivity(intent)
            }
        }
    }

    /**
     * Super is not called, so Back alone never closes the screen. Only the positive button's
     * DialogCallback acts. The negative button has no listener and simply dismisses the dialog.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.exit))
        alertDialog.setMessage(getString(R.string.are_you_sure))
        alertDialog.setIcon(R.mipmap.ic_launcher)
        alertDialog.setPositiveButton(getString(R.string.okk), DialogCallback(this, 1))
        alertDialog.setNegativeButton(getString(R.string.not_now), null)
        val dialog = alertDialog.create()
        dialog.show()
        val dividerId: Int =
            dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null)
        val divider: View? = dialog.findViewById(dividerId)

        val textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null)
    }


    /**
     * The permission launcher must be registered before the POST_NOTIFICATIONS check, which
     * launches it only when the permission is not granted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(), PermissionCallback(12)
        )
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.POST_NOTIFICATIONS"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }
        // Created here and used later by setLayoutsVisible(false) to request a review flow.
        inAppReviewManager = ReviewManagerFactory.create(this)
        mainLayout = findViewById(R.id.mainLayout)
        statusText = findViewById(R.id.statusText)
        logoImage = findViewById(R.id.logoImage)
        titleText = findViewById(R.id.titleText)
        connectButton = findViewById(R.id.connectButton)
        connectButtonText = findViewById(R.id.connectButtonText)
        countryNameText = findViewById(R.id.countryNameText)
        countryFlagImage = findViewById(R.id.countryFlagImage)
        connectIcon = findViewById(R.id.connectIcon)
        downloadText = findViewById(R.id.downloadText)
        uploadText = findViewById(R.id.uploadText)
        changeCountryButton = findViewById(R.id.changeCountryButton)
        timeText = findViewById(R.id.timeText)
        disconnectLayout = findViewById(R.id.cltDisconnected)
        connectingLayout = findViewById(R.id.cltConnecting)
        nativeAdLayout = findViewById(R.id.clt_native_ad_main)

        changeCountryButton?.setOnClickListener(MainClickListener(this, 1))
        logoImage?.setOnClickListener(MainClickListener(this, 2))
        connectButton?.setOnClickListener(MainClickListener(this, 3))

        Log.e("MainActivity", "loginToVpn: 1111")
        // Logs in through the SDK backend
        UnifiedSdk.getInstance().backend.login(AuthMethod.anonymous(), CheckVpnStateCallback(this, 1))
        // Stores the string "false", not a boolean.
        SharedPrefs.getInstance().setString("is_veryfirsttime", "false")

        findViewById<ImageView>(R.id.moreapps)!!.setOnClickListener(MainClickListener(this, 0))
        // Must be set before onActivityResult writes "selected_country", since it is lateinit.
        preference = AppPreference(this)

        // If a_2.s(this) is not "1", the change-country button is shown. If it is "0", the
        // native-ad layout follows the int "pack5_enable_native": 1 shows it, while any other
        // value, including the default 0 when the key is missing, hides it. Any other string hides
        // the ad layout. If the value is "1", nothing changes here, and onResume hides the whole
        // main layout.
        if (!a_2.s(this).equals("1")) {
            changeCountryButton!!.visibility = View.VISIBLE
            if (a_2.s(this).equals("0")) {
                val shared = SharedPrefs.getInstance().sharedPreferences
                val enableNative = shared.getInt("pack5_enable_native", 0)

                if (enableNative == 1) {
                    nativeAdLayout?.visibility = View.VISIBLE
                } else {
                    nativeAdLayout?.visibility = View.GONE
                }
            } else {
                nativeAdLayout?.visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops any pending posts of refreshRunnable so it does not run while the activity is
        // paused.
        handler.removeCallbacks(refreshRunnable)
        updateVpnState()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The main layout is only ever hidden here. No branch in this class makes it visible
        // again.
        if (a_2.s(this).equals("1")) {
            Log.e("onResume: ", "hdeee")
            mainLayout?.visibility = View.GONE
        }

        // Each resume re-reads the VPN state through ResumeStateCallback wrapped in
        // CallbackAdapter.
        UnifiedSdk.getVpnState(CallbackAdapter(25, ResumeStateCallback(this, 1)))
    }


    override fun onStart() {
        super.onStart()

        // Registers this activity as traffic listener and delivers the current traffic to it
        // Registration happens in onStart and removal in onStop, so updates only arrive while
        // the activity is visible.
        UnifiedSdk.addTrafficListener(this)

        // The state listener follows the same onStart/onStop pairing, so vpnStateChanged and
        // vpnError are only delivered between those two calls.
        UnifiedSdk.addVpnStateListener(this)
    }


    override fun onStop() {
        super.onStop()

        UnifiedSdk.removeTrafficListener(this)
        UnifiedSdk.removeVpnStateListener(this)
    }

    override fun setTitle(title: CharSequence) {
        // Throws if the activity has no support action bar.
        supportActionBar!!.title = title
    }

    override fun onClick(view: View) {
    }

    /**
     * The checks run in order. A NetworkRelatedException maps to the no-connection message. A
     * VpnException that is not a PartnerApiException maps to the revoked, denied or transport
     * message, and any other VpnException is only logged, with no toast. PartnerApiException is
     * handled last, by its content. Any other Throwable returns silently.
     */
    fun showErrorMessage(error: Throwable) {
        var error = error
        var messageResId: Int
        if (error is NetworkRelatedException) {
            messageResId = R.string.connection_not_available
        } else if (error is VpnException && error !is PartnerApiException) {
            messageResId = if (error is VpnPermissionRevokedException) {
                R.string.error_vpn_permission_revoked
            } else if (error is VpnPermissionDeniedException) {
                R.string.error_vpn_permission_denied
            } else {
                if (error !is VpnTransportException) {
                    Log.e("MainActivity", getString(R.string.error_vpn_logged))
                    return
                }
                error = error as HydraVpnTransportException
                // Transport code 181 and code 191 each have their own message. Any other code
                // falls back to the strategy message.
                if (error.code == 181) {
                    R.string.error_network_blocked
                } else if (error.code == 191) {
                    R.string.error_transport_191
                } else {
                    R.string.error_vpn_strategy
                }
            }
        } else {
            if (error !is PartnerApiException) {
                return
            }
            // Known contents get specific messages. Any other content, including null, gets the
            // generic VPN error.
            messageResId =
                when (error.content) {
                    "NOT_AUTHORIZED" ->
                        R.string.error_not_authorized
                    "TRAFFIC_EXCEED" ->
                        R.string.traffic_exceed
                    else ->
                        R.string.vpn_error
                }
        }
        showToast(getString(messageResId))
    }

    /**
     * Strips the spaces and looks up a string resource with the result, e.g. "United States"
     * becomes "UnitedStates". getIdentifier returns 0 when there is no such resource, and the
     * input name is then returned unchanged.
     */
    fun getLocalizedCountryName(countryName: String): String {
        val resId = resources.getIdentifier(countryName.replace(" ", ""), "string", packageName)
        return if (resId != 0) {
            getString(resId)
        } else {
            countryName
        }
    }

    companion object {
        private const val DEFAULT_REQUEST_CODE = 0
        private const val NO_FLAGS = 0

        @JvmStatic
        fun startIconAnimation(count: Int, imageView: ImageView?, activity: MainActivity1, flag: Boolean, connectedIcons1: IntArray) {
            imageView!!.visibility = View.VISIBLE
            imageView.setImageResource(connectedIcons1[count])
            val myFadeInAnimation: Animation = AlphaAnimation(0f, 1f)
            myFadeInAnimation.interpolator = DecelerateInterpolator()
            myFadeInAnimation.duration = 500
            val myFadeOutAnimation: Animation = AlphaAnimation(1f, 0f)
            myFadeOutAnimation.interpolator = AccelerateInterpolator()
            myFadeOutAnimation.startOffset = 3500
            myFadeOutAnimation.duration = 1000
            // Only the fade-in is played; the fade-out is built but never added
            val animation = AnimationSet(false)
            animation.addAnimation(myFadeInAnimation)
            animation.repeatCount = 1
            imageView.animation = animation
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    val nextFrame = (count + 1) % connectedIcons1.size
                    startIconAnimation(nextFrame, imageView, activity, flag, connectedIcons1)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }
}
