// Stand-in for the ad mediation SDK's CytazoNativeAdInfo (not served): what a loaded native ad holds: the
// worker that loaded it, its ad network and the id of the ad there, and its media type.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoNativeAdInfo {
    private final NativeAdWorker worker;
    private final String adNetworkKey;
    private final String adId;
    private String mediaTypeStatus;

    public CytazoNativeAdInfo(NativeAdWorker worker, String adNetworkKey, String adId) {
        this.worker = worker;
        this.adNetworkKey = adNetworkKey;
        this.adId = adId;
    }

    public void setMediaTypeStatus(String status) {
        mediaTypeStatus = status;
    }
}
