package listeners

import android.content.Intent
import android.support.v4.media.session.a_2
import android.view.View
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.models.StoreTransaction
import com.taltafen.vpnmasterapp.R
import com.taltafen.vpnmasterapp.activities.InAppPurchaseActivitynew
import com.taltafen.vpnmasterapp.activities.MainActivity1

/**
 * Buys the selected plan's package: success makes the user subscribed and opens the main screen,
 * a failure is shown, a cancel by the user is left alone. Before the offering is there, it says so.
 */
class PurchaseButtonListener(private val activity: InAppPurchaseActivitynew) : View.OnClickListener {
    override fun onClick(view: View?) {
        val offering = activity.currentOffering
        // The index order matches PaywallClickListener. pkg is null before offerings arrive or
        // when the plan's package is missing.
        val pkg = if (offering == null) null else listOf(offering.lifetime, offering.annual, offering.monthly)[activity.selectedPlan.toInt()]
        if (pkg == null) {
            activity.showMessageDialog(activity.getString(R.string.paywall_no_offering))
            return
        }
        Purchases.sharedInstance.purchase(PurchaseParams.Builder(activity, pkg).build(), object : PurchaseCallback {
            override fun onCompleted(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
                // The flag is stored at once instead of waiting for the next start's customer
                // info.
                a_2.setSubscribed(activity, true)
                activity.startActivity(Intent(activity, MainActivity1::class.java))
                activity.finish()
            }

            override fun onError(error: PurchasesError, userCancelled: Boolean) {
                // A cancel by the user shows nothing; any other error is shown.
                if (!userCancelled) {
                    activity.showMessageDialog(error.message)
                }
            }
        })
    }
}
