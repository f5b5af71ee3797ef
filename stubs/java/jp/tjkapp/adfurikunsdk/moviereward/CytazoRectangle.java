// Stand-in for the ad mediation SDK's CytazoRectangle (not served): a rectangle placement with an empty view that
// never has an ad. A load fails through the load listener (no ad network), a play through the video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

public class CytazoRectangle extends AdViewPlacement {
    private CytazoRectangleLoadListener loadListener;
    private CytazoRectangleVideoListener videoListener;
    /** The view a loaded ad plays in, and the ad it is to be prepared with. */
    public AdPlayerView rectangleView;
    public CytazoRectangleAdInfo pendingAdInfo;

    public CytazoRectangle(Activity activity, String appId, int width, int height) {
        super(activity, appId, width, height);
    }

    public void setCytazoRectangleLoadListener(CytazoRectangleLoadListener listener) {
        loadListener = listener;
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
    void loadFailed(CytazoMovieError error) {
        if (loadListener != null) {
            loadListener.onRectangleLoadError(error, appId);
        }
    }

    @Override
    void playFailed(CytazoMovieError error) {
        if (videoListener != null) {
            videoListener.onRectangleViewPlayFail(appId, error);
        }
    }

    @Override
    public void onDestroy() {
        loadListener = null;
        videoListener = null;
    }
}
