// Stands in for RevenueCat's PurchasesError (see Purchases.kt): why a request failed.
package com.revenuecat.purchases

class PurchasesError(val message: String)
