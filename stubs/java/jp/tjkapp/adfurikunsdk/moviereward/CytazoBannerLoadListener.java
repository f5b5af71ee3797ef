// Stand-in for the ad mediation SDK's CytazoBannerLoadListener (not served): the banner load callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoBannerLoadListener {
    void onBannerLoadFinish(CytazoBannerAdInfo info, String appId);

    void onBannerLoadError(CytazoMovieError error, String appId);
}
