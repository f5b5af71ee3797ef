// Stand-in for the ad mediation SDK's CytazoBanner (not served): a banner placement with an empty view that
// never has an ad. A load fails through the load listener (no ad network), a play through the video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

public class CytazoBanner extends AdViewPlacement {
    private CytazoBannerLoadListener loadListener;
    private CytazoBannerVideoListener videoListener;

    public CytazoBanner(Activity activity, String appId, int width, int height) {
        super(activity, appId, width, height);
    }

    public void setCytazoBannerLoadListener(CytazoBannerLoadListener listener) {
        loadListener = listener;
    }

    public void setCytazoBannerVideoListener(CytazoBannerVideoListener listener) {
        videoListener = listener;
    }

    public View getBannerView() {
        return adView();
    }

    public void releaseBannerView() {
        releaseAdView();
    }

    @Override
    void loadFailed(CytazoMovieError error) {
        if (loadListener != null) {
            loadListener.onBannerLoadError(error, appId);
        }
    }

    @Override
    void playFailed(CytazoMovieError error) {
        if (videoListener != null) {
            videoListener.onBannerViewPlayFail(appId, error);
        }
    }

    @Override
    public void onDestroy() {
        loadListener = null;
        videoListener = null;
    }
}
