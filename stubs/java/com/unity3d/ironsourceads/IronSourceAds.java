// Stand-in for ironSource's IronSourceAds (not served: ad network): the meta data and consent it is told,
// and its start, which always succeeds (reported on the main thread).
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IronSourceAds {
    public enum AdFormat {
        REWARDED,
        INTERSTITIAL,
        BANNER
    }

    private static final Map<String, String> metaData = new HashMap<>();
    private static boolean consent;

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static void init(Context context, InitRequest request, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess();
            }
        });
    }

    public static String getSdkVersion() {
        return "0";
    }
}
