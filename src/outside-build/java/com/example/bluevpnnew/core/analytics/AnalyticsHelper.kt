package com.example.bluevpnnew.core.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.Package

/**
 * Thin wrapper around Firebase Analytics for Blue VPN events.
 *
 * Event names and parameter keys are defined here so call sites stay clean and
 * there's one place to keep in sync when the analytics scheme changes.
 */
class AnalyticsHelper(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    // -- Event name constants (lowercase_snake, ≤40 chars per Firebase rules) --

    companion object {
        private const val TAG = "AnalyticsHelper"

        // Max length for a Firebase event parameter value.
        private const val MAX_PARAM_VALUE_LENGTH = 100

        // Paywall lifecycle
        private const val EVENT_PAYWALL_VIEWED = "paywall_viewed"
        private const val EVENT_PLAN_SELECTED = "plan_selected"

        // Purchase lifecycle
        private const val EVENT_PURCHASE_INITIATED = "purchase_initiated"
        private const val EVENT_PURCHASE_SUCCEEDED = "purchase_succeeded"
        private const val EVENT_PURCHASE_FAILED = "purchase_failed"
        private const val EVENT_PURCHASE_CANCELLED = "purchase_cancelled"

        // Restore
        private const val EVENT_RESTORE_STARTED = "restore_started"
        private const val EVENT_RESTORE_SUCCEEDED = "restore_succeeded"
        private const val EVENT_RESTORE_FAILED = "restore_failed"

        // Premium
        private const val EVENT_PREMIUM_STATUS_CHANGED = "premium_status_changed"

        // VPN
        private const val EVENT_VPN_CONNECT_REQUESTED = "vpn_connect_requested"
        private const val EVENT_VPN_CONNECTED = "vpn_connected"
        private const val EVENT_VPN_CONNECT_FAILED = "vpn_connect_failed"
        private const val EVENT_VPN_DISCONNECTED = "vpn_disconnected"

        // Free quota
        private const val EVENT_QUOTA_EXCEEDED = "quota_exceeded"
        private const val EVENT_UPGRADE_BANNER_TAPPED = "upgrade_banner_tapped"

        // Parameter keys
        private const val PARAM_PRICE = "price"
        private const val PARAM_PERIOD = "period"
        private const val PARAM_PACKAGE_ID = "package_id"
        private const val PARAM_ERROR = "error"
        private const val PARAM_COUNTRY = "country"
        private const val PARAM_ACTIVE = "active"
        private const val PARAM_IS_PREMIUM = "is_premium"
    }

    // -- Private helpers --

    private fun logEvent(name: String, params: Bundle.() -> Unit = {}) {
        // Analytics must never crash a purchase or VPN flow, so any exception from logging is
        // caught and only written to the log.
        try {
            // Bundle().apply(params) runs the caller's builder on a fresh Bundle, so each event
            // gets its own parameter set and the no-argument default sends an empty one.
            firebaseAnalytics.logEvent(name, Bundle().apply(params))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log event '$name': ${e.message}")
        }
    }

    /**
     * Values longer than MAX_PARAM_VALUE_LENGTH are cut rather than rejected. A 150-character
     * error message is sent as its first 100 characters.
     */
    private fun Bundle.putTruncated(key: String, value: String) {
        putString(key, value.take(MAX_PARAM_VALUE_LENGTH))
    }

    // -- Paywall events --

    /** Fired when the paywall screen becomes visible. */
    fun paywallViewed() = logEvent(EVENT_PAYWALL_VIEWED)

    /** Fired when the user selects a plan. */
    fun planSelected(pkg: Package) = logEvent(EVENT_PLAN_SELECTED) {
        putTruncated(PARAM_PACKAGE_ID, pkg.identifier)
        // packageType.name is an enum constant name, so it is short and is not truncated like the
        // free-form fields.
        putString(PARAM_PERIOD, pkg.packageType.name)
        // The price is the store's formatted string, currency symbol included, so the value
        // depends on locale rather than being a number.
        putTruncated(PARAM_PRICE, pkg.product.price.formatted)
    }

    // -- Purchase events --

    fun purchaseInitiated(pkg: Package) = logEvent(EVENT_PURCHASE_INITIATED) {
        putTruncated(PARAM_PACKAGE_ID, pkg.identifier)
        putString(PARAM_PERIOD, pkg.packageType.name)
    }

    fun purchaseSucceeded(pkg: Package) = logEvent(EVENT_PURCHASE_SUCCEEDED) {
        putTruncated(PARAM_PACKAGE_ID, pkg.identifier)
        putString(PARAM_PERIOD, pkg.packageType.name)
        putTruncated(PARAM_PRICE, pkg.product.price.formatted)
    }

    /**
     * The error text comes from the caller and can be any length, so it always goes through
     * putTruncated.
     */
    fun purchaseFailed(pkg: Package, error: String) = logEvent(EVENT_PURCHASE_FAILED) {
        putTruncated(PARAM_PACKAGE_ID, pkg.identifier)
        putString(PARAM_PERIOD, pkg.packageType.name)
        putTruncated(PARAM_ERROR, error)
    }

    fun purchaseCancelled(pkg: Package) = logEvent(EVENT_PURCHASE_CANCELLED) {
        putTruncated(PARAM_PACKAGE_ID, pkg.identifier)
        putString(PARAM_PERIOD, pkg.packageType.name)
    }

    // -- Restore events --

    fun restoreStarted() = logEvent(EVENT_RESTORE_STARTED)

    /**
     * This event fires even when the restore finds no entitlement, and the active parameter tells
     * the two outcomes apart.
     */
    fun restoreSucceeded(hasActiveEntitlement: Boolean) = logEvent(EVENT_RESTORE_SUCCEEDED) {
        // Firebase params don't support boolean directly — use string.
        putString(PARAM_ACTIVE, hasActiveEntitlement.toString())
    }

    fun restoreFailed(error: String) = logEvent(EVENT_RESTORE_FAILED) {
        putTruncated(PARAM_ERROR, error)
    }

    // -- Premium events --

    fun premiumStatusChanged(active: Boolean) = logEvent(EVENT_PREMIUM_STATUS_CHANGED) {
        putString(PARAM_ACTIVE, active.toString())
    }

    // -- VPN events --

    /**
     * Fired when the user initiates a VPN connection. [country] should be the
     * display name of the selected server, or an empty string for the "auto"
     * selection.
     */
    fun vpnConnectRequested(country: String, isPremium: Boolean) =
        logEvent(EVENT_VPN_CONNECT_REQUESTED) {
            // A blank country, whether empty or whitespace only, is recorded as "auto" so the auto
            // selection shows up as a distinct value rather than an empty one.
            putTruncated(PARAM_COUNTRY, country.ifBlank { "auto" })
            putString(PARAM_IS_PREMIUM, isPremium.toString())
        }

    /** Fired once the VPN tunnel is confirmed active. */
    fun vpnConnected(country: String) = logEvent(EVENT_VPN_CONNECTED) {
        // This uses the same blank-to-"auto" mapping as vpnConnectRequested, so request and
        // connect events can be matched on country.
        putTruncated(PARAM_COUNTRY, country.ifBlank { "auto" })
    }

    /** Fired when a connection attempt fails. */
    fun vpnConnectFailed(error: String) = logEvent(EVENT_VPN_CONNECT_FAILED) {
        putTruncated(PARAM_ERROR, error)
    }

    /** Fired when the VPN is disconnected. */
    fun vpnDisconnected() = logEvent(EVENT_VPN_DISCONNECTED)

    // -- Free quota events --

    /** Fired when the free quota is exceeded. */
    fun quotaExceeded() = logEvent(EVENT_QUOTA_EXCEEDED)

    /** Fired when the user taps the upgrade banner. */
    fun upgradeBannerTapped() = logEvent(EVENT_UPGRADE_BANNER_TAPPED)
}
