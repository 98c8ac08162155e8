// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

import android.content.Context;

/** The ad SDK's start-up. There is no ad network to reach, so there is nothing to set up. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
