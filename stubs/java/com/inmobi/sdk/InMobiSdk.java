// Stand-in for InMobi's InMobiSdk (not served: ad network): the age, consent and log settings it is told.
package com.inmobi.sdk;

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
