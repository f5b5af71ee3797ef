// Stand-in for the ad mediation SDK's CytazoInter (not served): an interstitial placement that never
// has an ad. A load fails through the listener (no ad network), a play fails with "ad not ready".
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CytazoInter {
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CytazoInterListener listener;
    private Map<String, String> trackingId;

    public CytazoInter(String appId, Activity activity, boolean isCocos) {
        this.appId = appId;
    }

    public void setCytazoInterListener(CytazoInterListener listener) {
        this.listener = listener;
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
                    listener.onFailedPlaying(new InterData(appId, ""),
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
