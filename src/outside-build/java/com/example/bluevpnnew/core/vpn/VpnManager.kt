/*
 * VpnManager wraps the unified VPN SDK and republishes its state, traffic counters, login status,
 * selected country and free-tier time as flows. Construction loads today's free quota, then
 * configures the SDK, registers this object as its state and traffic listener, and logs in
 * anonymously if needed before picking a default country. connect() gates non-premium users on the
 * quota saved in SharedPreferences, then checks login and starts a hydra session with OpenVPN
 * fallbacks. SDK state changes drive the free-tier countdown: CONNECTED starts a per-second
 * coroutine plus a delayed WorkManager job, and any other state stops both and re-reads the saved
 * seconds.
 */
package com.example.bluevpnnew.core.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.bluevpnnew.core.analytics.AnalyticsHelper
import com.taltafen.vpnmasterapp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import unified.vpn.sdk.AuthMethod
import unified.vpn.sdk.AvailableCountries
import unified.vpn.sdk.Callback
import unified.vpn.sdk.ClientInfo
import unified.vpn.sdk.CompletableCallback
import unified.vpn.sdk.Country
import unified.vpn.sdk.HydraTransportConfig
import unified.vpn.sdk.OpenVpnTransportConfig
import unified.vpn.sdk.SdkNotificationConfig
import unified.vpn.sdk.SessionConfig
import unified.vpn.sdk.SessionInfo
import unified.vpn.sdk.TrafficListener
import unified.vpn.sdk.TrafficRule
import unified.vpn.sdk.UnifiedSdk
import unified.vpn.sdk.UnifiedSdkConfig
import unified.vpn.sdk.User
import unified.vpn.sdk.VpnException
import unified.vpn.sdk.VpnState
import unified.vpn.sdk.VpnStateListener

class VpnManager(
    private val context: Context,
    private val baseUrl: String,
    private val carrierId: String,
    private val analytics: AnalyticsHelper
) : VpnStateListener, TrafficListener {

    /**
     * Stays UNKNOWN until the asynchronous getVpnState call in initSdk answers or the SDK first
     * calls vpnStateChanged.
     */
    private val _vpnState = MutableStateFlow(VpnState.UNKNOWN)
    val vpnState: StateFlow<VpnState> = _vpnState.asStateFlow()

    private val _trafficUpload = MutableStateFlow(0L)
    val trafficUpload: StateFlow<Long> = _trafficUpload.asStateFlow()

    private val _trafficDownload = MutableStateFlow(0L)
    val trafficDownload: StateFlow<Long> = _trafficDownload.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * An empty string means no country has been chosen yet; loadInitialCountries only fills it
     * while empty, and startVpn then sets no virtual location.
     */
    private val _selectedCountry = MutableStateFlow("")
    val selectedCountry: StateFlow<String> = _selectedCountry.asStateFlow()

    /**
     * At most one countdown runs at a time: startFreeTierTimer cancels any previous job before
     * launching, and stopFreeTierTimer cancels and clears it.
     */
    private var timerJob: Job? = null

    companion object {
        /**
         * 15 × 60 = 900 seconds granted to non-premium users per calendar day.
         */
        const val DEFAULT_FREE_TIME_SECONDS = 15L * 60 // 15 minutes
        const val KEY_REMAINING_FREE_SECONDS = "key_remaining_free_seconds"
        /**
         * Holds the yyyy-MM-dd string of the day the quota was last reset; compared as plain text
         * against today's string.
         */
        const val KEY_LAST_RESET_DATE = "key_last_reset_date"
    }

    private val prefs = context.getSharedPreferences("blue_vpn_prefs", Context.MODE_PRIVATE)

    private val _remainingFreeSeconds = MutableStateFlow(DEFAULT_FREE_TIME_SECONDS)
    val remainingFreeSeconds: StateFlow<Long> = _remainingFreeSeconds.asStateFlow()

    /**
     * With no replay, an event sent while nothing is collecting is not kept; the one-slot buffer
     * lets tryEmit succeed without suspending while a collector is slow.
     */
    private val _quotaExceededEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val quotaExceededEvent = _quotaExceededEvent.asSharedFlow()

    /**
     * Uses the device's default time zone, so the quota resets at local midnight.
     */
    private fun getTodayDateString(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    /**
     * A missing date (first run) or a date other than today counts as a new day: 900 seconds are
     * written with today's date and published. Otherwise the stored seconds are published; for
     * example, 240 seconds saved earlier today are restored as 240.
     */
    fun checkAndResetDailyQuota() {
        val today = getTodayDateString()
        val lastReset = prefs.getString(KEY_LAST_RESET_DATE, null)
        if (lastReset != today) {
            prefs.edit()
                .putString(KEY_LAST_RESET_DATE, today)
                .putLong(KEY_REMAINING_FREE_SECONDS, DEFAULT_FREE_TIME_SECONDS)
                .apply()
            _remainingFreeSeconds.value = DEFAULT_FREE_TIME_SECONDS
        } else {
            _remainingFreeSeconds.value = prefs.getLong(KEY_REMAINING_FREE_SECONDS, DEFAULT_FREE_TIME_SECONDS)
        }
    }

    /**
     * Same date check as checkAndResetDailyQuota, but it only returns the value and leaves the
     * flow alone. When called right after that method, apply() has already updated the in-memory
     * preferences, so the dates match and the stored seconds are read.
     */
    fun getSavedRemainingSeconds(): Long {
        val today = getTodayDateString()
        val lastReset = prefs.getString(KEY_LAST_RESET_DATE, null)
        if (lastReset != today) {
            prefs.edit()
                .putString(KEY_LAST_RESET_DATE, today)
                .putLong(KEY_REMAINING_FREE_SECONDS, DEFAULT_FREE_TIME_SECONDS)
                .apply()
            return DEFAULT_FREE_TIME_SECONDS
        } else {
            return prefs.getLong(KEY_REMAINING_FREE_SECONDS, DEFAULT_FREE_TIME_SECONDS)
        }
    }

    /**
     * Called once per second from the countdown coroutine on Dispatchers.Default; writes to disk
     * asynchronously and publishes the value immediately.
     */
    private fun saveRemainingSeconds(seconds: Long) {
        prefs.edit().putLong(KEY_REMAINING_FREE_SECONDS, seconds).apply()
        _remainingFreeSeconds.value = seconds
    }

    /**
     * Property initializers run in textual order before this block, so prefs and the flows already
     * exist here; moving this block above them would make it use uninitialized fields.
     */
    init {
        checkAndResetDailyQuota()
        initSdk()
    }

    private fun initSdk() {
        createNotificationChannel()

        val clientInfo = ClientInfo.newBuilder()
            .addUrl(baseUrl)
            .carrierId(carrierId)
            .build()

        // These three transports are registered before the SDK instance is built; startVpn refers
        // to them as "hydra", "openvpn_tcp" and "openvpn_udp".
        val tra = mutableListOf<unified.vpn.sdk.TransportConfig>()
        tra.add(HydraTransportConfig.create())
        tra.add(OpenVpnTransportConfig.tcp())
        tra.add(OpenVpnTransportConfig.udp())

        UnifiedSdk.update(tra, CompletableCallback.EMPTY)

        val config = UnifiedSdkConfig.newBuilder().build()
        UnifiedSdk.getInstance(clientInfo, config)

        // The channel id is the package name, matching the channel created by
        // createNotificationChannel at the start of initSdk.
        val notificationConfig = SdkNotificationConfig.newBuilder()
            .title(context.getString(R.string.app_name))
            .channelId(context.packageName)
            .build()

        UnifiedSdk.update(notificationConfig)
        UnifiedSdk.setLoggingLevel(Log.VERBOSE)

        // Register listeners
        UnifiedSdk.addVpnStateListener(this)
        UnifiedSdk.addTrafficListener(this)

        // Check current state
        UnifiedSdk.getVpnState(object : Callback<VpnState> {
            override fun success(state: VpnState) {
                _vpnState.value = state
                _isConnected.value = (state == VpnState.CONNECTED)
            }

            override fun failure(e: VpnException) {
            }
        })

        checkLoginStatus()
    }

    /**
     * Creating a channel whose id already exists only updates its name and description, so
     * repeated construction does not duplicate it.
     */
    private fun createNotificationChannel() {
        val name = context.getString(R.string.app_name)
        val descriptionText = context.getString(R.string.app_name) + " " + context.getString(R.string.notify)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(context.packageName, name, importance).apply {
            description = descriptionText
        }
        val notificationManager: NotificationManager? =
            context.getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
    }

    /**
     * Both "not logged in" and a failed check lead to an anonymous login followed by loading
     * countries. If that login fails, the countries are never loaded.
     */
    private fun checkLoginStatus() {
        UnifiedSdk.getInstance().backend.isLoggedIn(object : Callback<Boolean> {
            override fun success(loggedIn: Boolean) {
                _isLoggedIn.value = loggedIn
                if (!loggedIn) {
                    login { loadInitialCountries() }
                } else {
                    loadInitialCountries()
                }
            }

            override fun failure(e: VpnException) {
                _isLoggedIn.value = false
                login { loadInitialCountries() }
            }
        })
    }

    /**
     * Only the first country of the list is taken, and only if nothing is selected yet, so a
     * choice made through setCountry before this callback is kept.
     */
    private fun loadInitialCountries() {
        getCountries(
            onSuccess = { countries ->
                if (countries.isNotEmpty() && _selectedCountry.value.isEmpty()) {
                    _selectedCountry.value = countries[0].country
                }
            },
            onError = { error ->
                Log.e("VpnManager", "loadInitialCountries error: $error")
            }
        )
    }

    /**
     * On failure, onComplete is not invoked and the state is forced to IDLE. This ends a pending
     * connect() that had set CONNECTING_VPN.
     */
    private fun login(onComplete: (() -> Unit)? = null) {
        // Anonymous authentication
        val authMethod = AuthMethod.anonymous()
        UnifiedSdk.getInstance().backend.login(authMethod, object : Callback<User> {
            override fun success(user: User) {
                _isLoggedIn.value = true
                onComplete?.invoke()
            }

            override fun failure(e: VpnException) {
                android.util.Log.e("VpnManager", "Login failed", e)
                _isLoggedIn.value = false
                _vpnState.value = VpnState.IDLE
            }
        })
    }

    /**
     * When connected, a new country only takes effect after a disconnect; this method does not
     * reconnect, so the caller must call connect() again.
     */
    fun setCountry(country: String) {
        _selectedCountry.value = country
        if (_isConnected.value) {
            disconnect()
        }
    }

    /**
     * The premium flag is read from Koin on each call. A non-premium user with no seconds left
     * gets a toast and a quota event, and the method returns before vpnState changes. Otherwise
     * the country is captured now, so later setCountry calls do not affect this attempt.
     */
    fun connect() {
        val billingManager by org.koin.java.KoinJavaComponent.inject<com.example.bluevpnnew.core.billing.BillingManager>(com.example.bluevpnnew.core.billing.BillingManager::class.java)
        val isPremium = billingManager.isPremium().value
        
        if (!isPremium) {
            // Check daily quota from SharedPreferences before connecting
            checkAndResetDailyQuota()
            val remaining = getSavedRemainingSeconds()
            
            if (remaining <= 0L) {
                analytics.quotaExceeded()
                // The toast is posted to the main looper because connect() does not have to be
                // called on the main thread.
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    android.widget.Toast.makeText(context, "Free 15-minute quota reached. Please upgrade to Premium.", android.widget.Toast.LENGTH_LONG).show()
                }
                _quotaExceededEvent.tryEmit(Unit)
                return
            }
        }

        val country = _selectedCountry.value
        analytics.vpnConnectRequested(country, billingManager.isPremium().value)

        // Set before the asynchronous login check so observers see progress immediately; login
        // failure or a start error later resets it to IDLE.
        _vpnState.value = VpnState.CONNECTING_VPN
        UnifiedSdk.getInstance().backend.isLoggedIn(object : Callback<Boolean> {
            override fun success(loggedIn: Boolean) {
                _isLoggedIn.value = loggedIn
                if (loggedIn) {
                    startVpn(country)
                } else {
                    // Try login again then start vpn
                    login {
                        startVpn(country)
                    }
                }
            }

            override fun failure(e: VpnException) {
                // Try login again then start vpn
                login {
                    startVpn(country)
                }
            }
        })
    }

    /**
     * Hydra is the primary transport, with OpenVPN TCP then UDP as fallbacks, and DNS for the two
     * listed domain patterns bypasses the tunnel. The reason "m_ui" matches the one passed to stop
     * in disconnect.
     */
    private fun startVpn(country: String) {
        val fallbackTransports = mutableListOf<String>("openvpn_tcp", "openvpn_udp")
        val exclusions = LinkedList<String>()
        exclusions.add("*facebook.com")
        exclusions.add("*wtfismyip.com")

        val sessionConfig = SessionConfig.Builder()
            .withReason("m_ui")
            .withTransportFallback(fallbackTransports)
            .withTransport("hydra")
            .addDnsRule(TrafficRule.Builder.bypass().fromDomains(exclusions))

        if (country.isNotEmpty()) {
            sessionConfig.withVirtualLocation(country)
        }

        UnifiedSdk.getInstance().vpn.start(sessionConfig.build(), object : CompletableCallback {
            // Only marks the connection; the free-tier countdown is started from vpnStateChanged
            // when the SDK reports CONNECTED.
            override fun complete() {
                _isConnected.value = true
                analytics.vpnConnected(country)
            }

            override fun error(e: VpnException) {
                android.util.Log.e("VpnManager", "Connect failed", e)
                _isConnected.value = false
                _vpnState.value = VpnState.IDLE
                analytics.vpnConnectFailed(e.message ?: "unknown")
                handleVpnError(e)
            }
        })
    }

    /**
     * The timer is stopped before the asynchronous stop, so the remaining-seconds flow is re-read
     * from preferences at once. Both success and error end in IDLE and not connected.
     */
    fun disconnect() {
        _vpnState.value = VpnState.DISCONNECTING
        stopFreeTierTimer()
        UnifiedSdk.getInstance().vpn.stop("m_ui", object : CompletableCallback {
            override fun complete() {
                _isConnected.value = false
                _vpnState.value = VpnState.IDLE
                analytics.vpnDisconnected()
            }

            override fun error(e: VpnException) {
                android.util.Log.e("VpnManager", "Disconnect failed", e)
                _isConnected.value = false
                _vpnState.value = VpnState.IDLE
            }
        })
    }

    /**
     * CONNECTED starts the countdown and replaces the selected country with the country of the
     * first server in the session, if it has one. Every other state, including CONNECTING states,
     * stops the countdown.
     */
    override fun vpnStateChanged(state: VpnState) {
        _vpnState.value = state
        _isConnected.value = (state == VpnState.CONNECTED)

        if (state == VpnState.CONNECTED) {
            UnifiedSdk.getStatus(object : Callback<SessionInfo> {
                override fun success(info: SessionInfo) {
                    val serverCountry = info.credentials?.servers?.firstOrNull()?.country
                    if (!serverCountry.isNullOrEmpty()) {
                        _selectedCountry.value = serverCountry
                    }
                }

                override fun failure(e: VpnException) {}
            })
            startFreeTierTimer()
        } else {
            stopFreeTierTimer()
        }
    }

    /**
     * Premium users return before any timer is set. The WorkManager job is unique under REPLACE,
     * so a repeated CONNECTED replaces the earlier delay instead of adding another. If no seconds
     * are left, the VPN is disconnected and a quota event is sent.
     */
    private fun startFreeTierTimer() {
        val billingManager by org.koin.java.KoinJavaComponent.inject<com.example.bluevpnnew.core.billing.BillingManager>(com.example.bluevpnnew.core.billing.BillingManager::class.java)
        if (billingManager.isPremium().value) {
            return // Unlimited VPN for premium users
        }

        checkAndResetDailyQuota()
        val startSeconds = getSavedRemainingSeconds()
        
        if (startSeconds <= 0L) {
            disconnect()
            _quotaExceededEvent.tryEmit(Unit)
            return
        }

        // Schedule the disconnect via WorkManager
        val workRequest = OneTimeWorkRequest.Builder(VpnDisconnectWorker::class.java)
            .setInitialDelay(startSeconds, java.util.concurrent.TimeUnit.SECONDS)
            .addTag("FREE_TIER_TIMER")
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "FREE_TIER_TIMER",
            ExistingWorkPolicy.REPLACE,
            workRequest
        )

        // Also run a coroutine that updates the remaining time every second
        timerJob?.cancel()
        val sessionStartTimeMillis = System.currentTimeMillis()
        // The job is reachable only through timerJob, which is how stopFreeTierTimer cancels it.
        timerJob = kotlinx.coroutines.CoroutineScope(Dispatchers.Default).launch {
            // Elapsed time comes from the wall clock, not from counting ticks, so late wakeups do
            // not add up. For example, startSeconds 600 and 3.4 s elapsed give 3 whole seconds and
            // 597 saved. The _isConnected check also ends the loop if the connection drops without
            // a cancel.
            while (isActive && _isConnected.value) {
                kotlinx.coroutines.delay(1000)
                val elapsedSeconds = (System.currentTimeMillis() - sessionStartTimeMillis) / 1000
                val remaining = maxOf(0L, startSeconds - elapsedSeconds)
                saveRemainingSeconds(remaining)

                if (remaining <= 0L) {
                    // disconnect() cancels this same job through stopFreeTierTimer, but
                    // cancellation only takes effect at a suspension point, so tryEmit still runs
                    // and break exits the loop.
                    disconnect()
                    _quotaExceededEvent.tryEmit(Unit)
                    break
                }
            }
        }
    }

    /**
     * The saved value is the one from the last tick, so time since that tick is not deducted. For
     * example, starting at 600 and stopping 2.9 s later leaves 598.
     */
    private fun stopFreeTierTimer() {
        timerJob?.cancel()
        timerJob = null
        WorkManager.getInstance(context).cancelAllWorkByTag("FREE_TIER_TIMER")
        // Re-sync remaining seconds from preferences to refresh state flow
        _remainingFreeSeconds.value = getSavedRemainingSeconds()
    }

    /**
     * Stops the countdown so that free time is no longer deducted once the SDK reports an error.
     */
    override fun vpnError(e: VpnException) {
        android.util.Log.e("VpnManager", "VPN Error", e)
        _isConnected.value = false
        _vpnState.value = VpnState.IDLE
        stopFreeTierTimer()
        handleVpnError(e)
    }

    /**
     * Network and permission exceptions map to localized strings; any other exception shows its
     * own message or a fixed fallback text.
     */
    private fun handleVpnError(e: VpnException) {
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            val message = when (e) {
                is unified.vpn.sdk.NetworkRelatedException -> context.getString(R.string.check_internet_connection)
                is unified.vpn.sdk.VpnPermissionRevokedException -> context.getString(R.string.user_revoked_vpn_permissions)
                is unified.vpn.sdk.VpnPermissionDeniedException -> context.getString(R.string.user_canceled_to_grant_vpn_permissions)
                else -> e.message ?: "VPN connection failed"
            }
            android.widget.Toast.makeText(
                context,
                message,
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Stores the SDK's tx/rx figures unchanged; they are not added to earlier values here.
     */
    override fun onTrafficUpdate(tx: Long, rx: Long) {
        _trafficUpload.value = tx
        _trafficDownload.value = rx
    }

    /**
     * Passes the SDK's country list through unchanged, or the exception message (or "Unknown
     * error" when it has none) to onError.
     */
    fun getCountries(onSuccess: (List<Country>) -> Unit, onError: (String) -> Unit) {
        UnifiedSdk.getInstance().backend.countries(object : Callback<AvailableCountries> {
            override fun success(countries: AvailableCountries) {
                onSuccess(countries.countries)
            }

            override fun failure(e: VpnException) {
                onError(e.message ?: "Unknown error")
            }
        })
    }
}
