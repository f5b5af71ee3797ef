// Part of the stand-in for the ad mediation SDK (not served): what its reward video and interstitial
// placements share. A load checks the app id and the connection, then the placement's mediator fetches
// the config and loads its ad networks; a play plays the mediator's worker that has an ad, else fails with
// ad not ready.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class FullScreenPlacement {
    protected final String appId;
    final Handler handler = new Handler(Looper.getMainLooper());
    final MovieMediator mediator;
    private Map<String, String> trackingId;

    FullScreenPlacement(String appId, Activity activity, int adType) {
        this.appId = appId;
        CytazoSdk.init(activity);
        mediator = new MovieMediator(this, adType);
    }

    /** Tells the format's listener, if one is set, that an ad is ready. */
    abstract void prepared();

    /** Hands the failed load to the format's listener, if one is set. */
    abstract void loadFailed(CytazoMovieError error);

    /** Hands the failed play to the format's listener, if one is set. */
    abstract void playFailed(CytazoMovieError error);

    /** Drops the format's listener. */
    public abstract void onDestroy();

    public boolean isPrepared() {
        return mediator.isPrepared();
    }

    public void load() {
        loadWithTimeout(0f);
    }

    /** The timeout (seconds; 0 for none) bounds the fetch of the config. */
    public void loadWithTimeout(float timeout) {
        if (!CytazoSdk.validateAppId(appId)) {
            loadFailed(new CytazoMovieError(CytazoMovieError.MovieErrorType.INVALID_APP_ID));
        } else if (!CytazoSdk.isConnected()) {
            loadFailed(new CytazoMovieError(CytazoMovieError.MovieErrorType.NETWORK_DISCONNECT));
        } else {
            mediator.load((long) (timeout * 1000));
        }
    }

    public void play() {
        play(trackingId);
    }

    public void play(Map<String, String> trackingId) {
        if (!mediator.play(trackingId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playFailed(new CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY));
                }
            });
        }
    }

    public void setTrackingId(HashMap<String, String> trackingId) {
        this.trackingId = trackingId;
    }
}
