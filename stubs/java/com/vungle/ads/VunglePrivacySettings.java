// Stand-in for Vungle's VunglePrivacySettings (not served: ad network): the child and consent status it is told.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static boolean coppa;
    private static boolean gdpr;
    private static String gdprMessageVersion;

    public static void setCOPPAStatus(boolean status) {
        coppa = status;
    }

    public static void setGDPRStatus(boolean status, String messageVersion) {
        gdpr = status;
        gdprMessageVersion = messageVersion;
    }
}
