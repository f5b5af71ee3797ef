// Stand-in for the ad mediation SDK's CytazoMovieReward (not served): a reward video placement that never
// has an ad. A load fails through the listener (no ad network), a play fails with "ad not ready".
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class CytazoMovieReward extends FullScreenPlacement {
    private CytazoMovieRewardListener listener;

    public CytazoMovieReward(String appId, Activity activity, boolean isCocos) {
        super(appId);
    }

    public void setCytazoMovieRewardListener(CytazoMovieRewardListener listener) {
        this.listener = listener;
    }

    public void removeCytazoMovieRewardListener() {
        listener = null;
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
            listener.onFailedPlaying(new MovieRewardData(appId, ""), error);
        }
    }

    @Override
    public void onDestroy() {
        listener = null;
    }
}
