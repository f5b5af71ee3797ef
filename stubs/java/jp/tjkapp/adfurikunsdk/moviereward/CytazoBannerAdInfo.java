// Stand-in for the ad mediation SDK's CytazoBannerAdInfo (not served): what a loaded banner holds.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoBannerAdInfo extends CytazoNativeAdInfo {
    public CytazoBannerAdInfo(NativeAdWorker worker, String adNetworkKey, String userAdId) {
        super(worker, adNetworkKey, userAdId);
    }
}
