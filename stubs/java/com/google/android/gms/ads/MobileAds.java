/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), which is not on Maven
 * Central. It keeps the app id it was given; no ad network is contacted.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
