// Stand-in for the ad mediation SDK's CytazoMovieReward (not served): a reward video placement (ad type
// 12). A failed load reaches the listener through the first commit's ActionRunnable 5.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class CytazoMovieReward extends FullScreenPlacement {
    private final CytazoMovieObject object = new CytazoMovieObject();

    public CytazoMovieReward(String appId, Activity activity, boolean isCocos) {
        super(appId, activity, 12);
        mediator.movieListener = object;
    }

    public void setCytazoMovieRewardListener(CytazoMovieRewardListener listener) {
        object.listener = listener;
    }

    public void removeCytazoMovieRewardListener() {
        object.listener = null;
    }

    @Override
    void prepared() {
        if (object.listener != null) {
            object.listener.onPrepareSuccess(true);
        }
    }

    @Override
    void loadFailed(CytazoMovieError error) {
        handler.post(new ActionRunnable(5, object, error));
    }

    @Override
    void playFailed(CytazoMovieError error) {
        object.onFailedPlaying(new MovieRewardData(appId, ""), error);
    }

    @Override
    public void onDestroy() {
        object.listener = null;
        mediator.destroy();
    }
}
