/*
 * Declares the Koin module that builds the app's shared objects: one AnalyticsHelper is injected
 * into VpnManager and BillingManager, ServersViewModel receives the VpnManager singleton, and
 * PremiumViewModel receives the BillingManager. Koin resolves get() calls only when an instance is
 * first requested, so a definition may depend on one declared later in the block.
 */
@file:JvmName("AppModuleKt")

package com.example.bluevpnnew.di

import com.example.bluevpnnew.core.ads.AdsManager
import com.example.bluevpnnew.core.analytics.AnalyticsHelper
import com.example.bluevpnnew.core.billing.BillingManager
import com.example.bluevpnnew.core.vpn.VpnManager
import com.example.bluevpnnew.viewmodels.PremiumViewModel
import com.example.bluevpnnew.viewmodels.ServersViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin DI module for Blue VPN.
 *
 * Shared singletons are created once; PremiumViewModel is provided as a
 * view model definition.
 */
val appModule = module {
    // ── VPN & Network ────────────────────────────────────────────────────────
    single {
        VpnManager(
            context     = androidContext(),
            apiEndpoint = "https://api.vpn-backend.example",
            apiToken    = "YOUR_CARRIER_ID",
            analytics   = get()
        )
    }

    // ── Billing ──────────────────────────────────────────────────────────────
    single { BillingManager(get<AnalyticsHelper>()) }

    // ── ViewModels ───────────────────────────────────────────────────────────
    single { ServersViewModel(get<VpnManager>()) }

    // ── Analytics ───────────────────────────────────────────────────────────
    single { AnalyticsHelper(context = androidContext()) }

    // ── Ads ──────────────────────────────────────────────────────────────────
    single { AdsManager(context = androidContext()) }

    // Unlike ServersViewModel, which is declared single and shared app-wide, this view model is
    // created per owner through Koin's viewModel definition.
    viewModel { PremiumViewModel(billingManager = get()) }
}
