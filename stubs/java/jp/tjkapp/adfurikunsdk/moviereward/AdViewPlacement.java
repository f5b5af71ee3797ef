// Part of the stand-in for the ad mediation SDK (not served): what its banner, rectangle and native ad
// placements share. The placement has an empty view and never has an ad: a load fails with no ad network,
// a play with ad not ready, each posted to the main thread and handed to the format's listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

abstract class AdViewPlacement {
    protected final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdPlayerView view;
    private HashMap<String, String> trackingId;

    AdViewPlacement(Activity activity, String appId, int width, int height) {
        this.appId = appId;
        view = new AdPlayerView(activity, appId);
        changeAdSize(width, height);
    }

    /** Hands the failed load to the format's load listener, if one is set. */
    abstract void loadFailed(CytazoMovieError error);

    /** Hands the failed play to the format's video listener, if one is set. */
    abstract void playFailed(CytazoMovieError error);

    /** Drops the format's listeners. */
    public abstract void onDestroy();

    AdPlayerView adView() {
        return view;
    }

    void releaseAdView() {
        view = null;
    }

    void setAdView(AdPlayerView view) {
        this.view = view;
    }

    public void changeAdSize(int width, int height) {
        if (view != null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadFailed(new CytazoMovieError(CytazoMovieError.MovieErrorType.NO_AD_NETWORK));
            }
        });
    }

    public void loadWithTimeout(float timeout) {
        load();
    }

    public void play(HashMap<String, String> trackingId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playFailed(new CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY));
            }
        });
    }

    public void setTrackingId(HashMap<String, String> trackingId) {
        this.trackingId = trackingId;
    }
}
