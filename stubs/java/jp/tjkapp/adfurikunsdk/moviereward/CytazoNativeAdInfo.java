// Stand-in for the ad mediation SDK's CytazoNativeAdInfo (not served): what a loaded native ad holds: the
// worker that loaded it, its ad network and its id, and its media type.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoNativeAdInfo {
    private final AdNetworkWorkerCommon worker;
    private final String adNetworkKey;
    private final String adId;
    public String mediaTypeStatus = "";

    public CytazoNativeAdInfo(AdNetworkWorkerCommon worker, String adNetworkKey, String adId) {
        this.worker = worker;
        this.adNetworkKey = adNetworkKey;
        this.adId = adId;
    }
}
