// Stand-in for the ad mediation SDK's CytazoNativeAdInfo (not served): what a loaded native ad holds: the
// worker that loaded it, its ad network and ad id, and its media type.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoNativeAdInfo {
    private final NativeAdWorker worker;
    private final String adNetworkKey;
    private final String userAdId;
    private String mediaTypeStatus = "";

    public CytazoNativeAdInfo(NativeAdWorker worker, String adNetworkKey, String userAdId) {
        this.worker = worker;
        this.adNetworkKey = adNetworkKey;
        this.userAdId = userAdId;
    }

    public NativeAdWorker getWorker() {
        return worker;
    }

    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    public String getUserAdId() {
        return userAdId;
    }

    public String getMediaTypeStatus() {
        return mediaTypeStatus;
    }

    public void setMediaTypeStatus(String status) {
        mediaTypeStatus = status;
    }
}
