// Part of the stand-in for the ad mediation SDK (not served): the view a placement's loaded ad plays in, with the video listeners of its placement. A play without a prepared ad fails.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public class AdPlayerView extends FrameLayout {
    private final String appId;
    private Object adInfo;
    public CytazoNativeAdVideoListener cytazoNativeAdVideoListener;
    public CytazoRectangleVideoListener cytazoRectangleVideoListener;

    public AdPlayerView(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    public void prepare(Object adInfo) {
        this.adInfo = adInfo;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        adInfo = null;
    }

    public void play(Map<String, String> trackingId) {
        if (adInfo == null) {
            CytazoMovieError error = new CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY);
            if (cytazoNativeAdVideoListener != null) {
                cytazoNativeAdVideoListener.onNativeAdViewPlayFail(appId, error);
            }
            if (cytazoRectangleVideoListener != null) {
                cytazoRectangleVideoListener.onRectangleViewPlayFail(appId, error);
            }
        }
    }
}
