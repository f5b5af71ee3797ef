// Stand-in for AdColony's AdColony (not served: ad network): configure succeeds; a request for an
// interstitial or an ad view finds no ad and reports it to the listener on the main looper.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static AdColonyAppOptions appOptions;
    private static String appId;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String id) {
        appOptions = options;
        appId = id;
        return true;
    }

    public static String getSDKVersion() {
        return "0";
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
        return true;
    }
}
