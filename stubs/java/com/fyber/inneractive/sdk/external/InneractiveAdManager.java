// Stand-in for Fyber's InneractiveAdManager (not served: ad network): the audience and consent it is told.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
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
}
