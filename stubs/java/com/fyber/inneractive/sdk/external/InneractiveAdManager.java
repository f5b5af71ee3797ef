// Stand-in for Fyber's InneractiveAdManager (not served: ad network): the audience and consent it is told,
// its start, which always succeeds (reported on the main looper), its version and the video mute setting.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {
    public interface OnInitializedListener {
        void onInitialized(boolean success);
    }

    private static String appId;
    private static boolean muteVideo;
    private static boolean coppa;
    private static boolean child;
    private static Boolean gdprConsent;

    public static void currentAudienceAppliesToCoppa() {
        coppa = true;
    }

    public static void currentAudienceIsAChild() {
        child = true;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void clearGdprConsentData() {
        gdprConsent = null;
    }

    public static void initialize(Context context, String id, OnInitializedListener listener) {
        appId = id;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(true));
        }
    }

    public static String getVersion() {
        return "0";
    }

    public static void setMuteVideo(boolean mute) {
        muteVideo = mute;
    }
}
