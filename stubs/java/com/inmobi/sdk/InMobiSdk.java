// Stand-in for InMobi's InMobiSdk (not served: ad network): the age, consent and log settings it is told,
// its start, which always succeeds (reported on the main looper), and its version.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    public enum LogLevel {
        NONE,
        DEBUG
    }

    private static boolean ageRestricted;
    private static JSONObject gdprConsent;
    private static LogLevel logLevel = LogLevel.NONE;
    private static String accountId;
    private static boolean initialized;

    public static void init(Context context, String id, JSONObject consent, SdkInitializationListener listener) {
        accountId = id;
        if (consent != null) {
            gdprConsent = consent;
        }
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
        }
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static String getVersion() {
        return "0";
    }

    public static void setIsAgeRestricted(boolean restricted) {
        ageRestricted = restricted;
    }

    public static void updateGDPRConsent(JSONObject consent) {
        gdprConsent = consent;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
