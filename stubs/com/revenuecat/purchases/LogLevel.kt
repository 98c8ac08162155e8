// Stands in for RevenueCat's LogLevel (see Purchases.kt): how much the SDK logs.
package com.revenuecat.purchases

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }
