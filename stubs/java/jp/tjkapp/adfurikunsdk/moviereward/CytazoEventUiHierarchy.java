// Stand-in for the ad mediation SDK's CytazoEventUiHierarchy (not served): which ad is playing and whether
// its close callback is running, for the screen events sent while it plays.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoEventUiHierarchy {
    private static boolean closingCallback;
    private static BaseMediatorCommon mediator;
    private static String adNetworkKey;
    private static String userAdId;
    private static String lookupId;

    public static void setClosingCallback(boolean closing) {
        closingCallback = closing;
    }

    public static void setupStartPlayingInfo(BaseMediatorCommon mediator, String adNetworkKey, String userAdId, String lookupId) {
        CytazoEventUiHierarchy.mediator = mediator;
        CytazoEventUiHierarchy.adNetworkKey = adNetworkKey;
        CytazoEventUiHierarchy.userAdId = userAdId;
        CytazoEventUiHierarchy.lookupId = lookupId;
        closingCallback = false;
    }
}
