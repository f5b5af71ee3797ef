// Part of the stand-in for the ad mediation SDK (not served): the view a placement's loaded ad plays in, with the
// video listeners of its placement. A play sets up the loaded ad's worker at the view's size, puts the worker's
// view in it and plays the worker, which reports to the listeners.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class AdPlayerView extends FrameLayout {
    private CytazoNativeAdInfo adInfo;
    public CytazoNativeAdVideoListener cytazoNativeAdVideoListener;
    public CytazoRectangleVideoListener cytazoRectangleVideoListener;

    public AdPlayerView(Context context) {
        super(context);
    }

    public void prepare(CytazoNativeAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        adInfo = null;
    }

    public void play(Map<String, String> trackingId) {
        NativeAdWorker worker = adInfo != null ? adInfo.getWorker() : null;
        if (worker == null) {
            return;
        }
        worker.nativeAdVideoListener = cytazoNativeAdVideoListener;
        worker.rectangleVideoListener = cytazoRectangleVideoListener;
        ViewGroup.LayoutParams size = getLayoutParams();
        worker.setup(size.width, size.height);
        View view = worker.getNativeAdView();
        if (view != null && view.getParent() == null) {
            addView(view);
        }
        worker.play();
    }
}
