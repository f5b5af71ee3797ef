// Stand-in for the ad mediation SDK's CytazoNativeAd (not served): a native ad placement with an empty view that
// never has an ad. A load fails through the load listener (no ad network), a play through the video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

public class CytazoNativeAd extends AdViewPlacement {
    private CytazoNativeAdLoadListener loadListener;
    private CytazoNativeAdVideoListener videoListener;
    /** The view a loaded ad plays in, and the ad it is to be prepared with. */
    public AdPlayerView playerView;
    public CytazoNativeAdInfo pendingAdInfo;

    public CytazoNativeAd(Activity activity, String appId, int width, int height) {
        super(activity, appId, width, height);
    }

    public void setCytazoNativeAdLoadListener(CytazoNativeAdLoadListener listener) {
        loadListener = listener;
    }

    public CytazoNativeAdVideoListener getVideoListener() {
        return videoListener;
    }

    public void setCytazoNativeAdVideoListener(CytazoNativeAdVideoListener listener) {
        videoListener = listener;
    }

    public View getNativeAdView() {
        return adView();
    }

    public void releaseNativeAdView() {
        releaseAdView();
    }

    @Override
    void loadFailed(CytazoMovieError error) {
        if (loadListener != null) {
            loadListener.onNativeAdLoadError(error, appId);
        }
    }

    @Override
    void playFailed(CytazoMovieError error) {
        if (videoListener != null) {
            videoListener.onNativeAdViewPlayFail(appId, error);
        }
    }

    @Override
    public void onDestroy() {
        loadListener = null;
        videoListener = null;
    }
}
