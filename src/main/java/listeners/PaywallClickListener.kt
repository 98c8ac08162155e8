package listeners

import android.content.Intent
import android.support.v4.media.session.a_2
import android.view.View
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.taltafen.vpnmasterapp.R
import com.taltafen.vpnmasterapp.activities.InAppPurchaseActivitynew
import com.taltafen.vpnmasterapp.activities.MainActivity1

/**
 * The paywall's plans and restore. Kinds 0, 1 and 2 select the lifetime, yearly and monthly plan:
 * the chosen layout is marked and its product's title, price and period are shown. Kind 3 restores:
 * an active entitlement makes the user subscribed and opens the main screen; none is reported.
 */
class PaywallClickListener(private val activity: InAppPurchaseActivitynew, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Restore stands apart from plan selection and leaves the selected plan as it is.
        if (kind == 3) {
            Purchases.sharedInstance.restorePurchases(object : ReceiveCustomerInfoCallback {
                override fun onReceived(customerInfo: CustomerInfo) {
                    // With no active entitlement the stored flag is left unchanged.
                    if (customerInfo.entitlements.active.isEmpty()) {
                        activity.showMessageDialog(activity.getString(R.string.paywall_nothing_to_restore))
                        return
                    }
                    // The flag is stored before the main screen starts, so that screen sees the
                    // user as subscribed.
                    a_2.setSubscribed(activity, true)
                    activity.startActivity(Intent(activity, MainActivity1::class.java))
                    activity.finish()
                }

                override fun onError(error: PurchasesError) {
                    activity.showMessageDialog(error.message)
                }
            })
            return
        }
        // Kept as text. ResultHandlers and PurchaseButtonListener turn it back with toInt, so it
        // must stay a plan index.
        activity.selectedPlan = kind.toString()
        // Layouts are marked before the offering check, so a selection shows even before offerings
        // arrive.
        activity.lifetimePlanLayout?.isSelected = kind == 0
        activity.yearlyPlanLayout?.isSelected = kind == 1
        activity.monthlyPlanLayout?.isSelected = kind == 2
        val offering = activity.currentOffering ?: return
        // The list order matches the kinds: 0 lifetime, 1 annual, 2 monthly. A package missing
        // from the offering leaves the old texts.
        val product = listOf(offering.lifetime, offering.annual, offering.monthly)[kind]?.product ?: return
        activity.titleText?.text = product.title
        activity.priceText?.text = product.price.formatted
        // A product with no period gets the one-time text. Otherwise the unit name is lower-cased:
        // a MONTH unit shows as "month".
        val unit = product.period?.unit?.name?.lowercase()
        activity.periodText?.text = if (unit == null) activity.getString(R.string.paywall_one_time) else activity.getString(R.string.paywall_per, unit)
    }
}
