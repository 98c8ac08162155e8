// Stands in for RevenueCat's offering types (see Purchases.kt): what the catalogue file offers.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Offerings(val current: Offering?)

class Offering(val availablePackages: List<Package>) {
    val lifetime get() = availablePackages.firstOrNull { it.packageType == PackageType.LIFETIME }
    val annual get() = availablePackages.firstOrNull { it.packageType == PackageType.ANNUAL }
    val monthly get() = availablePackages.firstOrNull { it.packageType == PackageType.MONTHLY }
}

/** [entitlement] is the entitlement a purchase of this package makes active. */
class Package(val packageType: PackageType, val product: StoreProduct, internal val entitlement: String)

enum class PackageType { LIFETIME, ANNUAL, MONTHLY }
