// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.interstitial;

/** A loaded full-screen ad. With no ad network none is ever loaded. */
public abstract class InterstitialAd {
}
