// Stand-in for the ad mediation SDK's CytazoMovieReward (not served): a reward video placement that never
// has an ad. A load fails through the listener (no ad network), a play fails with "ad not ready".
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CytazoMovieReward {
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CytazoMovieRewardListener listener;
    private Map<String, String> trackingId;

    public CytazoMovieReward(String appId, Activity activity, boolean isCocos) {
        this.appId = appId;
    }

    public void setCytazoMovieRewardListener(CytazoMovieRewardListener listener) {
        this.listener = listener;
    }

    public void removeCytazoMovieRewardListener() {
        listener = null;
    }

    public boolean isPrepared() {
        return false;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPrepareFailure(new CytazoMovieError(CytazoMovieError.MovieErrorType.NO_AD_NETWORK));
                }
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
                if (listener != null) {
                    listener.onFailedPlaying(new MovieRewardData(appId, ""),
                            new CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY));
                }
            }
        });
    }

    public void setTrackingId(HashMap<String, String> trackingId) {
        this.trackingId = trackingId;
    }

    public void onDestroy() {
        listener = null;
    }
}
