// Stand-in for the Apero ad library's AperoAd (com.ads.control.ads).
package com.ads.control.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

/**
 * No ad network is reachable here, so an interstitial load never gets an ad: it ends in
 * onAdFailedToLoad, delivered on the main thread like the library's other callbacks. The timeout
 * and minimum delay only shape a pending load's wait, and no load is pending.
 */
public class AperoAd {
    private static AperoAd instance;

    public static synchronized AperoAd getInstance() {
        if (instance == null) {
            instance = new AperoAd();
        }
        return instance;
    }

    public void loadInterstitialAdSplash(Context context, String id, long timeOut, long timeDelay, AperoAdCallback callback) {
        LoadAdError error = new LoadAdError(2, "No ad network to load " + id + " from", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
    }
}
