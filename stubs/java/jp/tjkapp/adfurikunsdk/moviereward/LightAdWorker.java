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
    private int width;
    private int height;
    private boolean isStarted;
    private View adView;
    public View vimpTargetView;
    public String renderTag = "";
    public WorkerLoadListener workerLoadListener;
    public WorkerLoadListener innerWorkerLoadListener;
    public Bundle addCustomEventsBundle;
    public CytazoNativeAdLoadListener nativeAdLoadListener;
    public CytazoNativeAdVideoListener nativeAdPlayListener;
    public CytazoRectangleLoadListener rectangleLoadListener;
    public CytazoRectangleVideoListener rectanglePlayListener;

    public void init(AdInfoDetail detail, GetInfo getInfo, String appId, String userAgent, int adType, int width, int height) {
        this.adInfoDetail = detail;
        this.width = width;
        this.height = height;
    }

    public Bundle getOptions() {
        return adInfoDetail != null ? adInfoDetail.convertParamToBundle() : new Bundle();
    }

    public String getAdNetworkKey() {
        return adInfoDetail != null ? adInfoDetail.getAdNetworkKey() : "";
    }

    public String getUserAdId() {
        return adInfoDetail != null ? adInfoDetail.getUserAdId() : "";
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

    /** The ad's view; none until an ad has loaded. */
    public View getAdView() {
        return adView;
    }

    public void setup(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setupCustomParams(Map<String, String> params) {
    }

    /** The ad network is not in the app, so the load finds no ad. */
    public void preload() {
        notifyLoadFail(new AdNetworkError(getAdNetworkKey()));
    }

    public void play() {
        if (adView != null) {
            new LightAdWorkerAction(this, 1).invoke();
        }
    }

    public void notifyLoadSuccess(CytazoNativeAdInfo info) {
        handler.post(new ActionRunnable(13, this, info));
    }

    public void notifyLoadFail(AdNetworkError error) {
        handler.post(new ActionRunnable(14, this, error));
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
