// Stands in for RevenueCat's store models (see ../Purchases.kt): a product and a finished purchase.
package com.revenuecat.purchases.models

class StoreProduct(val id: String, val title: String, val price: Price, val period: Period?)

class Price(val formatted: String)

/** A subscription's billing period; lifetime products have none. */
class Period(val unit: Unit) {
    enum class Unit { DAY, WEEK, MONTH, YEAR }

    companion object {
        /** Reads an ISO 8601 period such as "P1M": its last letter is the unit. */
        fun parse(iso8601: String) = Period(Unit.values().first { it.name[0] == iso8601.last() })
    }
}

class StoreTransaction(val productIds: List<String>)
