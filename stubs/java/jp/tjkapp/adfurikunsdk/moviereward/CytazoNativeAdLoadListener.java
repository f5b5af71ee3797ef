// Stand-in for the ad mediation SDK's CytazoNativeAdLoadListener (not served): the native ad load callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoNativeAdLoadListener {
    void onNativeAdLoadFinish(CytazoNativeAdInfo info, String appId);

    void onNativeAdLoadError(CytazoMovieError error, String appId);
}
