/*
 * Stand-in for the ad service's interstitial helper: no ad service is reached here, so it loads
 * no ad and logs that none is available.
 */
package com.os.gallerymaster;

import android.content.Context;
import android.util.Log;

public class AdMobInterstitialHelper {
    static final String TAG = "AdMobInterstitialHelper";

    public static void loadInterstitialAd(Context context) {
        Log.i(TAG, "No interstitial ad available");
    }
}
