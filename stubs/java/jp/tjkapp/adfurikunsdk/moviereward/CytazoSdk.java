// Stand-in for the ad mediation SDK's CytazoSdk (not served): the SDK-wide settings and state.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoSdk {
    private static String platformName;
    private static String platformVersion;

    public static void setPlatformInfo(String name, String version) {
        platformName = name;
        platformVersion = version;
    }
}
