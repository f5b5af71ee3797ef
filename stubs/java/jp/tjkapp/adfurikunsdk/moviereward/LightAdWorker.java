// Stand-in for the ad mediation SDK's LightAdWorker (not served): the worker of a light native ad or
// rectangle, as its placement drives it. Its ad network is not in the app: a load finds no ad, and play
// events go to the placement's listeners.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class LightAdWorker {
    public interface WorkerLoadListener {
        void onLoadSuccess(LightAdWorker worker, CytazoNativeAdInfo info);

        void onLoadFail(AdNetworkError error);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfoDetail adInfoDetail;
    private boolean isStarted;
    public String renderTag = "";
    public WorkerLoadListener workerLoadListener;
    public WorkerLoadListener innerWorkerLoadListener;
    public Bundle addCustomEventsBundle;
    public CytazoNativeAdLoadListener nativeAdLoadListener;
    public CytazoNativeAdVideoListener nativeAdPlayListener;
    public CytazoRectangleLoadListener rectangleLoadListener;
    public CytazoRectangleVideoListener rectanglePlayListener;

    public String getAdNetworkKey() {
        return adInfoDetail != null ? adInfoDetail.getAdNetworkKey() : "";
    }

    public String getAdNetworkName() {
        return getAdNetworkKey();
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    /** The play listeners the placement set are the ones told of play events. */
    public CytazoNativeAdVideoListener getNativeAdVideoListener() {
        return nativeAdPlayListener;
    }

    public CytazoRectangleVideoListener getRectangleVideoListener() {
        return rectanglePlayListener;
    }

    public void notifyStart() {
        handler.post(new LightAdWorkerNotifier(this, 2));
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        workerLoadListener = null;
        innerWorkerLoadListener = null;
    }
}
