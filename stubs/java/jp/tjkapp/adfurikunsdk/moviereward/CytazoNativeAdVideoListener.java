// Stand-in for the ad mediation SDK's CytazoNativeAdVideoListener (not served): the native ad play callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoNativeAdVideoListener {
    void onNativeAdViewPlayStart(String appId);

    void onNativeAdViewClicked(String appId);

    void onNativeAdViewPlayFinish(String appId, boolean finished);

    void onNativeAdViewPlayFail(String appId, CytazoMovieError error);
}
