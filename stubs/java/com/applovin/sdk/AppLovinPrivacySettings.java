// Stand-in for AppLovin's AppLovinPrivacySettings (not served: ad network): the user's consent.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }
}
