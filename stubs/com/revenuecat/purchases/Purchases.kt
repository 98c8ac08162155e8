// Stands in for RevenueCat's Purchases SDK (com.revenuecat.purchases): Play Billing and the
// RevenueCat service are not here, so this answers as the service would for a customer who never
// paid: no active entitlement, and a purchase fails. Offerings come from a catalogue file: the
// classpath's com/revenuecat/purchases/catalogue.json, or the file the system property
// "revenuecat.catalogue" names. Answers arrive later on the main thread, as the service's do, and
// reflect the customer as it is when the answer is made.
//
// TEST ONLY: grantEntitlementForTest is the one way to give the customer an active entitlement;
// app code never calls it. Every configure starts a new customer without entitlements.
package com.revenuecat.purchases

import android.os.Handler
import android.util.Log
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.io.File
import org.json.JSONObject

class Purchases private constructor(configuration: PurchasesConfiguration) {
    private val mainHandler = Handler(configuration.context.mainLooper)
    private val activeEntitlements = mutableSetOf<String>()

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        mainHandler.post { callback.onReceived(customerInfo()) }
    }

    /** The store holds no purchases of this customer, so restoring answers the customer as is. */
    fun restorePurchases(callback: ReceiveCustomerInfoCallback) {
        getCustomerInfo(callback)
    }

    fun getOfferings(callback: ReceiveOfferingsCallback) {
        mainHandler.post {
            val offerings = try {
                readCatalogue()
            } catch (e: Exception) {
                callback.onError(PurchasesError("The offerings could not be loaded: ${e.message}"))
                return@post
            }
            callback.onReceived(offerings)
        }
    }

    /**
     * No payment can be taken here, so the purchase fails unless the customer already holds the
     * entitlement the package unlocks (granted by a test).
     */
    fun purchase(purchaseParams: PurchaseParams, callback: PurchaseCallback) {
        val pkg = purchaseParams.packageToPurchase
        mainHandler.post {
            if (pkg.entitlement in activeEntitlements) {
                callback.onCompleted(StoreTransaction(listOf(pkg.product.id)), customerInfo())
            } else {
                callback.onError(PurchasesError(UNPAID_MESSAGE), false)
            }
        }
    }

    private fun customerInfo() =
        CustomerInfo(EntitlementInfos(activeEntitlements.associateWith { EntitlementInfo(it) }))

    private fun readCatalogue(): Offerings {
        val path = System.getProperty("revenuecat.catalogue")
        val input = if (path != null) File(path).inputStream() else Purchases::class.java.getResourceAsStream("catalogue.json")!!
        val current = JSONObject(input.bufferedReader().use { it.readText() }).optJSONObject("current")
            ?: return Offerings(null)
        val packages = current.getJSONArray("packages")
        return Offerings(Offering((0 until packages.length()).map {
            val item = packages.getJSONObject(it)
            val period = if (item.has("period")) Period.parse(item.getString("period")) else null
            val product = StoreProduct(item.getString("product"), item.getString("title"), Price(item.getString("price")), period)
            Package(PackageType.valueOf(item.getString("type")), product, item.getString("entitlement"))
        }))
    }

    companion object {
        const val UNPAID_MESSAGE = "The purchase could not be completed: no payment was made."

        var logLevel = LogLevel.INFO

        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        /** Each call starts a new instance for a new customer; the last one is the shared one. */
        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases {
            sharedInstance = Purchases(configuration)
            if (logLevel <= LogLevel.DEBUG) {
                Log.d("Purchases", "Configured with API key ${configuration.apiKey}")
            }
            return sharedInstance
        }

        /**
         * TEST ONLY: gives the shared instance's customer the active entitlement [entitlementId],
         * as a payment on the real service would. App code must never call this.
         */
        @JvmStatic
        fun grantEntitlementForTest(entitlementId: String) {
            sharedInstance.activeEntitlements.add(entitlementId)
        }
    }
}
