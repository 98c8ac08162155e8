// Stand-in for the Apero ad library's AperoAdCallback (com.ads.control.ads).
package com.ads.control.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** What an ad load or show reports; callers override the events they handle. */
public class AperoAdCallback {
    public void onInterstitialLoad(InterstitialAd interstitialAd) {
    }

    public void onAdClosed() {
    }

    public void onInterstitialShow() {
    }

    public void onAdFailedToShow(AdError adError) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
