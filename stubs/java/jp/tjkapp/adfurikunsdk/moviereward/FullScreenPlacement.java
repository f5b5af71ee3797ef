// Part of the stand-in for the ad mediation SDK (not served): what its reward video and interstitial
// placements share. The placement never has an ad: a load fails with no ad network, a play with ad not
// ready, each posted to the main thread and handed to the format's listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class FullScreenPlacement {
    protected final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, String> trackingId;

    FullScreenPlacement(String appId) {
        this.appId = appId;
    }

    /** Hands the failed load to the format's listener, if one is set. */
    abstract void loadFailed(CytazoMovieError error);

    /** Hands the failed play to the format's listener, if one is set. */
    abstract void playFailed(CytazoMovieError error);

    /** Drops the format's listener. */
    public abstract void onDestroy();

    public boolean isPrepared() {
        return false;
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

    public void play() {
        play(trackingId);
    }

    public void play(Map<String, String> trackingId) {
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
