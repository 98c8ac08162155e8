/*
 * Tracks whether the user holds any active RevenueCat entitlement and exposes that as a StateFlow,
 * while wrapping offering lookup, purchase and restore with analytics events. Construction
 * registers this object as the shared Purchases listener and requests customer info once. The
 * startup reply, pushed listener updates, purchase success and restore success all pass through
 * updatePremiumStatus, which sets the flow and reports a status change only when it differs from
 * the last reported value.
 */
package com.example.bluevpnnew.core.billing

import android.app.Activity
import android.util.Log
import com.example.bluevpnnew.core.analytics.AnalyticsHelper
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.purchaseWith
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BillingManager(
    private val analytics: AnalyticsHelper
) : UpdatedCustomerInfoListener {

    companion object {
        private const val TAG = "BillingManager"
    }

    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()

    /**
     * Starts null so the first update is always reported, e.g. an initial non-premium result logs
     * premiumStatusChanged(false).
     */
    private var lastLoggedPremium: Boolean? = null

    init {
        // Registered before the initial fetch, so entitlement changes arriving after construction
        // still reach updatePremiumStatus.
        Purchases.sharedInstance.updatedCustomerInfoListener = this
        checkSubscriptionStatus()
    }

    private fun checkSubscriptionStatus() {
        Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                updatePremiumStatus(customerInfo)
            }

            override fun onError(error: PurchasesError) {
                Log.e(TAG, "Error checking subscription: ${error.message}")
                // Forces non-premium without touching lastLoggedPremium, so no analytics event is
                // sent and the next successful update is compared against the previously reported
                // value.
                _isPremium.value = false
            }
        })
    }

    override fun onReceived(customerInfo: CustomerInfo) {
        updatePremiumStatus(customerInfo)
    }

    private fun updatePremiumStatus(customerInfo: CustomerInfo) {
        // Any active entitlement counts as premium, whatever its identifier.
        val hasEntitlement = customerInfo.entitlements.active.isNotEmpty()
        _isPremium.value = hasEntitlement

        // Deduplicates reports: a purchase success and a listener push that both deliver true log
        // only one change.
        if (lastLoggedPremium != hasEntitlement) {
            lastLoggedPremium = hasEntitlement
            analytics.premiumStatusChanged(hasEntitlement)
        }
    }

    /**
     * Delivers an empty list both when there is no current offering and when the fetch fails, so
     * callers cannot tell the two apart.
     */
    fun getOfferings(onResult: (List<Package>) -> Unit) {
        Purchases.sharedInstance.getOfferingsWith(
            onSuccess = { offerings ->
                val packages = offerings.current?.availablePackages ?: emptyList()
                onResult(packages)
            },
            onError = { error ->
                Log.e(TAG, "Error fetching offerings: ${error.message}")
                onResult(emptyList())
            }
        )
    }

    fun purchasePackage(
        activity: Activity,
        pkg: Package,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        analytics.purchaseInitiated(pkg)

        Purchases.sharedInstance.purchaseWith(
            PurchaseParams.Builder(activity, pkg).build(),
            onError = { error, userCancelled ->
                if (userCancelled) {
                    // A cancelled purchase invokes neither onSuccess nor onError, so callers get
                    // no callback at all.
                    analytics.purchaseCancelled(pkg)
                } else {
                    analytics.purchaseFailed(pkg, error.message)
                    onError(error.message)
                }
            },
            onSuccess = { _, customerInfo ->
                updatePremiumStatus(customerInfo)
                analytics.purchaseSucceeded(pkg)
                onSuccess()
            }
        )
    }

    /**
     * onSuccess(false) means the restore call succeeded but no entitlement is active.
     */
    fun restorePurchases(onSuccess: (Boolean) -> Unit, onError: (String) -> Unit) {
        analytics.restoreStarted()

        Purchases.sharedInstance.restorePurchases(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                updatePremiumStatus(customerInfo)
                // Repeats the entitlement test from updatePremiumStatus so the caller receives the
                // same answer that was just written to isPremium.
                val hasPremium = customerInfo.entitlements.active.isNotEmpty()
                analytics.restoreSucceeded(hasPremium)
                onSuccess(hasPremium)
            }

            override fun onError(error: PurchasesError) {
                // A failed restore leaves isPremium unchanged.
                analytics.restoreFailed(error.message)
                onError(error.message)
            }
        })
    }
}
