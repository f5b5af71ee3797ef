// Stand-in for Unity Ads' UnityAds (not served: ad network): its debug switch, its start, which always
// succeeds, and bidding tokens, of which it has none (no ad is ever available): a load fails and a show
// fails, each posted on the main looper to the given listener; an error thrown during a start or a load
// reaches its listener as a failure.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    public enum UnityAdsLoadError {
        NO_FILL,
        INTERNAL_ERROR
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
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

    public static void e(IUnityAdsInitializationListener listener, Throwable error) {
        listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, error.getMessage());
    }

    public static void f(IUnityAdsInitializationListener listener, Throwable error) {
        e(listener, error);
    }

    public static void getToken(TokenConfiguration configuration, IUnityAdsTokenListener listener) {
        listener.onUnityAdsTokenReady(null);
    }

    public static String getVersion() {
        return "0";
    }

    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no ad available"));
        }
    }

    public static void b(IUnityAdsLoadListener listener, String placementId, Throwable error) {
        listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INTERNAL_ERROR, error.getMessage());
    }

    public static void c(IUnityAdsLoadListener listener, String placementId, Throwable error) {
        b(listener, placementId, error);
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "no ad loaded"));
        }
    }
}
