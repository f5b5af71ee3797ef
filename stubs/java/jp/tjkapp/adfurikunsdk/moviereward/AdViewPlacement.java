// Part of the stand-in for the ad mediation SDK (not served): what its banner, rectangle and native ad
// placements share: the view their ad plays in and their passive mediator, which loads the ad. A play shows
// the loaded ad in the view; without one it fails as not ready, through the format's video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;

abstract class AdViewPlacement {
    /** The ad types the placements' configs are asked for (the stand-in's numbering). */
    static final int AD_TYPE_BANNER = 20;
    static final int AD_TYPE_NATIVE = 21;
    static final int AD_TYPE_RECTANGLE = 22;
    protected final String appId;
    final Handler handler = new Handler(Looper.getMainLooper());
    private AdPlayerView view;

    AdViewPlacement(Activity activity, String appId, int width, int height) {
        this.appId = appId;
        CytazoSdk.init(activity);
        view = new AdPlayerView(activity);
        changeAdSize(width, height);
    }

    abstract ViewMediatorPassive<?> passive();

    /** Hands the loaded ad to the format's load listener. */
    abstract void loadFinished(NativeAdWorker worker, CytazoNativeAdInfo info);

    /** Shows the loaded ad of the worker in the view. */
    abstract void show(NativeAdWorker worker, HashMap<String, String> trackingId);

    /** Hands the failed play to the format's video listener, if one is set. */
    abstract void playFailed(CytazoMovieError error);

    /** Drops the format's listeners. */
    public void onDestroy() {
        passive().destroy();
    }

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
        passive().load(0);
    }

    /** The timeout is in seconds. */
    public void loadWithTimeout(float timeout) {
        passive().load((long) (timeout * 1000));
    }

    public void play(HashMap<String, String> trackingId) {
        NativeAdWorker worker = passive().filledWorker();
        if (worker == null) {
            playFailed(new CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY));
            return;
        }
        show(worker, trackingId);
    }

    public void setTrackingId(HashMap<String, String> trackingId) {
        passive().mGetInfo.trackingIdInfo = trackingId;
    }
}
