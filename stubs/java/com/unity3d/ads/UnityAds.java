// Stand-in for Unity Ads' UnityAds (not served: ad network): its debug switch, its start, which always
// succeeds, and bidding tokens, of which it has none (no ad is ever available).
package com.unity3d.ads;

import android.content.Context;

public class UnityAds {
    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    public static void getToken(TokenConfiguration configuration, IUnityAdsTokenListener listener) {
        listener.onUnityAdsTokenReady(null);
    }
}
