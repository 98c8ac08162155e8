package callbacks

import android.content.Context
import android.support.v4.media.session.a_2
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback

/**
 * Kind 29 (the one used): the customer info asked for at app start. It stores the subscription
 * flag: subscribed with any active entitlement, not subscribed without one or when the request fails.
 */
class AppCallbacks(kind: Int, private val context: Context) : ReceiveCustomerInfoCallback {
    override fun onReceived(customerInfo: CustomerInfo) {
        // Any active entitlement stores "1"; an empty set stores "0".
        a_2.setSubscribed(context, customerInfo.entitlements.active.isNotEmpty())
    }

    override fun onError(error: PurchasesError) {
        // A failed request stores "0", so the user counts as not subscribed until a later success,
        // purchase or restore.
        a_2.setSubscribed(context, false)
    }
}
