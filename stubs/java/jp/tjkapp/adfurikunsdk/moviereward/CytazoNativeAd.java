// Stand-in for the ad mediation SDK's CytazoNativeAd (not served): a native ad placement. Its passive mediator
// loads the ad; a play posts the SDK's step that prepares the player view with the loaded ad and plays it.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

public class CytazoNativeAd extends AdViewPlacement {
    private final NativeAdMediatorPassive passive;
    private CytazoNativeAdVideoListener videoListener;
    /** The view a loaded ad plays in, and the ad it is to be prepared with. */
    public AdPlayerView playerView;
    public CytazoNativeAdInfo pendingAdInfo;

    public CytazoNativeAd(Activity activity, String appId, int width, int height) {
        super(activity, appId, width, height);
        passive = new NativeAdMediatorPassive(this, new NativeAdMediator());
    }

    public void setCytazoNativeAdLoadListener(CytazoNativeAdLoadListener listener) {
        passive.loadListener = listener;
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
    ViewMediatorPassive<?> passive() {
        return passive;
    }

    @Override
    void loadFinished(NativeAdWorker worker, CytazoNativeAdInfo info) {
        pendingAdInfo = info;
        playerView = adView();
        if (passive.loadListener != null) {
            passive.loadListener.onNativeAdLoadFinish(info, appId);
        }
    }

    @Override
    void show(NativeAdWorker worker, HashMap<String, String> trackingId) {
        handler.post(new ActionRunnable(6, this, trackingId));
    }

    @Override
    void playFailed(CytazoMovieError error) {
        if (videoListener != null) {
            videoListener.onNativeAdViewPlayFail(appId, error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoListener = null;
    }
}
