// Stand-in for the ad mediation SDK's CytazoInter (not served): an interstitial placement that never
// has an ad. A load fails through the listener (no ad network), a play fails with "ad not ready".
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class CytazoInter extends FullScreenPlacement {
    private CytazoInterListener listener;

    public CytazoInter(String appId, Activity activity, boolean isCocos) {
        super(appId);
    }

    public void setCytazoInterListener(CytazoInterListener listener) {
        this.listener = listener;
    }

    @Override
    void loadFailed(CytazoMovieError error) {
        if (listener != null) {
            listener.onPrepareFailure(error);
        }
    }

    @Override
    void playFailed(CytazoMovieError error) {
        if (listener != null) {
            listener.onFailedPlaying(new InterData(appId, ""), error);
        }
    }

    @Override
    public void onDestroy() {
        listener = null;
    }
}
