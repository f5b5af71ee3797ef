// Stand-in for the ad mediation SDK's CytazoRectangleAdInfo (not served): what a loaded rectangle holds.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoRectangleAdInfo extends CytazoNativeAdInfo {
    public CytazoRectangleAdInfo(NativeAdWorker worker, String adNetworkKey, String userAdId) {
        super(worker, adNetworkKey, userAdId);
    }
}
