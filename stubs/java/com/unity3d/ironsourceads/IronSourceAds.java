// Stand-in for ironSource's IronSourceAds (not served: ad network): the meta data and consent it is told.
package com.unity3d.ironsourceads;

import java.util.HashMap;
import java.util.Map;

public class IronSourceAds {
    private static final Map<String, String> metaData = new HashMap<>();
    private static boolean consent;

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }
}
