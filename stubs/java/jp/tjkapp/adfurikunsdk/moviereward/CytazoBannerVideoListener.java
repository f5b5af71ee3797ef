// Stand-in for the ad mediation SDK's CytazoBannerVideoListener (not served): the banner play callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoBannerVideoListener {
    void onBannerViewPlayStart(String appId);

    void onBannerViewClicked(String appId);

    void onBannerViewPlayFinish(String appId, boolean finished);

    void onBannerViewPlayFail(String appId, CytazoMovieError error);
}
