/*
 * Static setters that turn plain booleans and ints into SDK configuration calls, so callers never
 * handle SDK enum types directly.
 */
package jp.tjkapp.cytazo;

import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;
import jp.tjkapp.adfurikunsdk.moviereward.LogLevel;

public class CytazoOptions {
    public static void setDebugMode(boolean flag) {
        // True selects VERBOSE logging and false selects NONE; no intermediate level can be chosen
        // through this method.
        CytazoSdk.setLogLevel(flag ? LogLevel.VERBOSE : LogLevel.NONE);
    }

    public static void setTestMode(boolean flag) {
        CytazoSdk.setAdNetworkTestMode(flag);
    }

    public static void setMovieSoundState(boolean isPlaySound) {
        CytazoSdk.setCytazoMovieSoundState(isPlaySound);
    }

    public static void setChildDirected(boolean isChildDirected) {
        CytazoSdk.setChildDirected(isChildDirected);
    }

    public static void setGoogleFamiliesPolicy(boolean isPolicy) {
        CytazoSdk.setGoogleFamiliesPolicy(isPolicy);
    }

    public static void setUserIsMinor() {
        CytazoSdk.setUserIsMinor();
    }

    public static void setHasUserConsent(boolean hasConsent) {
        CytazoSdk.setHasUserConsent(hasConsent);
    }

    public static void setRegion(int region) {
        // The int is used as an enum ordinal: 0 selects the first declared Region, and a negative
        // value or one at or above the number of regions throws ArrayIndexOutOfBoundsException
        // before setRegion runs.
        CytazoSdk.Region r = CytazoSdk.Region.values()[region];
        CytazoSdk.setRegion(r);
    }

    public static String version() {
        return CytazoSdk.getVersion();
    }
}
