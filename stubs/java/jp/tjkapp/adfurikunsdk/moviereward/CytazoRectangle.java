// Stand-in for the ad mediation SDK's CytazoRectangle (not served): a rectangle placement. Its passive mediator
// loads the ad; a play posts the SDK's step that prepares the rectangle view with the loaded ad and plays it.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

public class CytazoRectangle extends AdViewPlacement {
    private final RectangleMediatorPassive passive;
    private CytazoRectangleVideoListener videoListener;
    /** The view a loaded ad plays in, and the ad it is to be prepared with. */
    public AdPlayerView rectangleView;
    public CytazoRectangleAdInfo pendingAdInfo;

    public CytazoRectangle(Activity activity, String appId, int width, int height) {
        super(activity, appId, width, height);
        passive = new RectangleMediatorPassive(this, new BannerMediator());
    }

    public void setCytazoRectangleLoadListener(CytazoRectangleLoadListener listener) {
        passive.loadListener = listener;
    }

    public CytazoRectangleVideoListener getVideoListener() {
        return videoListener;
    }

    public void setCytazoRectangleVideoListener(CytazoRectangleVideoListener listener) {
        videoListener = listener;
    }

    public View getRectangleView() {
        return adView();
    }

    public void releaseRectangleView() {
        releaseAdView();
    }

    @Override
    ViewMediatorPassive<?> passive() {
        return passive;
    }

    @Override
    void loadFinished(NativeAdWorker worker, CytazoNativeAdInfo info) {
        pendingAdInfo = new CytazoRectangleAdInfo(worker, info.getAdNetworkKey(), info.getUserAdId());
        rectangleView = adView();
        if (passive.loadListener != null) {
            passive.loadListener.onRectangleLoadFinish(pendingAdInfo, appId);
        }
    }

    @Override
    void show(NativeAdWorker worker, HashMap<String, String> trackingId) {
        handler.post(new ActionRunnable(8, this, trackingId));
    }

    @Override
    void playFailed(CytazoMovieError error) {
        if (videoListener != null) {
            videoListener.onRectangleViewPlayFail(appId, error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoListener = null;
    }
}
