// Stands in for RevenueCat's PurchaseParams (see Purchases.kt): what a purchase buys.
package com.revenuecat.purchases

import android.app.Activity

class PurchaseParams private constructor(val packageToPurchase: Package) {
    /**
     * This stub ignores the activity, unlike RevenueCat, which opens the store's purchase screen
     * from it.
     */
    class Builder(activity: Activity, private val packageToPurchase: Package) {
        fun build() = PurchaseParams(packageToPurchase)
    }
}
