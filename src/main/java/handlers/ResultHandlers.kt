package handlers

import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.taltafen.vpnmasterapp.activities.InAppPurchaseActivitynew
import listeners.PaywallClickListener

/**
 * Kind 27 (the one used): the paywall's offerings. The current offering is kept and the selected
 * plan shown with its price; an error is shown in the message dialog.
 */
class ResultHandlers(kind: Int, private val activity: InAppPurchaseActivitynew) : ReceiveOfferingsCallback {
    override fun onReceived(offerings: Offerings) {
        // Stored first because the replayed click reads it. With no current offering, the plan is
        // marked but no price is shown.
        activity.currentOffering = offerings.current
        // Replays the selected plan's click with no view. selectedPlan must hold "0", "1" or "2"
        // to index the plan list.
        PaywallClickListener(activity, activity.selectedPlan.toInt()).onClick(null)
    }

    override fun onError(error: PurchasesError) {
        activity.showMessageDialog(error.message)
    }
}
