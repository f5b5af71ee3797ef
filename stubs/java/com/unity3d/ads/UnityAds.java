// Stand-in for Unity Ads' UnityAds (not served: ad network): its debug switch.
package com.unity3d.ads;

public class UnityAds {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
