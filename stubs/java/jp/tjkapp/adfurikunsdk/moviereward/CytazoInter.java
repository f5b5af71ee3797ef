// Stand-in for the ad mediation SDK's CytazoInter (not served): an interstitial placement (ad type 14). A
// failed load reaches the listener through the first commit's ActionRunnable 7.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class CytazoInter extends FullScreenPlacement {
    private final CytazoObject object = new CytazoObject();

    public CytazoInter(String appId, Activity activity, boolean isCocos) {
        super(appId, activity, 14);
        mediator.adfListener = object;
    }

    public void setCytazoInterListener(CytazoInterListener listener) {
        object.listener = listener;
    }

    @Override
    void prepared() {
        object.onPrepareSuccess(true);
    }

    @Override
    void loadFailed(CytazoMovieError error) {
        handler.post(new ActionRunnable(7, object, error));
    }

    @Override
    void playFailed(CytazoMovieError error) {
        object.onFailedPlaying(new InterData(appId, ""), error);
    }

    @Override
    public void onDestroy() {
        object.listener = null;
        mediator.destroy();
    }
}
