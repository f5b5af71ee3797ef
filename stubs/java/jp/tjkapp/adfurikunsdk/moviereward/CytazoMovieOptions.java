// Stand-in for the ad mediation SDK's CytazoMovieOptions (not served): the ad settings the app sets
// (sound, child-directed, families policy, minor, consent, region), read back by the SDK code.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoMovieOptions {
    private static CytazoSdk.Sound soundStatus = CytazoSdk.Sound.ENABLE;
    private static Boolean childDirected;
    private static Boolean googleFamiliesPolicy;
    private static Boolean userIsMinor;
    private static Boolean hasUserConsent;
    private static CytazoSdk.Region region;

    public static CytazoSdk.Sound getSoundStatus() {
        return soundStatus;
    }

    public static void setSoundStatus(CytazoSdk.Sound status) {
        soundStatus = status;
    }

    public static Boolean isChildDirected() {
        return childDirected;
    }

    public static void setChildDirected(boolean value) {
        childDirected = value;
    }

    public static Boolean isGoogleFamiliesPolicy() {
        return googleFamiliesPolicy;
    }

    public static void setGoogleFamiliesPolicy(boolean value) {
        googleFamiliesPolicy = value;
    }

    public static Boolean getUserIsMinor() {
        return userIsMinor;
    }

    public static void setUserIsMinor(boolean value) {
        userIsMinor = value;
    }

    public static Boolean getHasUserConsent() {
        return hasUserConsent;
    }

    public static void setHasUserConsent(boolean value) {
        hasUserConsent = value;
    }

    public static CytazoSdk.Region getRegion() {
        return region;
    }

    public static void setRegion(CytazoSdk.Region value) {
        region = value;
    }
}
