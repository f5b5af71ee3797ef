// Stand-in for the ad mediation SDK's NativeAdWorker (not served): the base of an ad network worker whose
// ad shows in a view of the app (native ads, banners) as its mediator drives it: its parameters, its state
// of loading and playing, and the reports of a load, an impression, a click and a failed play to the
// worker's listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

public abstract class NativeAdWorker extends AdNetworkWorkerCommon {
    public interface WorkerListener {
        void onLoadSuccess(NativeAdWorker worker, CytazoNativeAdInfo adInfo);

        void onLoadFail(NativeAdWorker worker, AdNetworkError error);

        void onImpression(NativeAdWorker worker);

        void onClick(NativeAdWorker worker);

        void onFailedPlaying(NativeAdWorker worker, CytazoMovieError error);
    }

    public WorkerListener workerListener;
    /** Set by the placement's mediator, which is not rebuilt. */
    public String mAppId = "";
    public GetInfo mGetInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable viewableChecker;
    private boolean mIsLoading;
    private boolean played;

    /** The network's options in the ad config: its parameters. */
    public Bundle getOptions() {
        return getExtras();
    }

    public String getWorkerContext() {
        return mAppId;
    }

    public boolean getMIsLoading() {
        return mIsLoading;
    }

    public void setMIsLoading(boolean loading) {
        mIsLoading = loading;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    /** The view the ad shows in, once loaded. */
    public View getNativeAdView() {
        return null;
    }

    public boolean isSdkReady() {
        return getMIsSdkInitialized();
    }

    @Override
    public boolean isSdkInitialized() {
        return isSdkReady();
    }

    /** A failed init is reported to the ad server as a severe error. */
    public void notifyInitFailed(String message) {
        CytazoEventTracker.INSTANCE.sendSevereError(null, message, getAdNetworkKey(), mAppId, null, null, mGetInfo, null);
    }

    @Override
    public void preload() {
        preloadAd();
    }

    /** Records the load request; the network's own load follows in the worker. */
    public void preloadAd() {
        mIsLoading = true;
        createLookupId();
    }

    public void notifyLoadSuccess(CytazoNativeAdInfo adInfo) {
        mIsLoading = false;
        if (workerListener != null) {
            workerListener.onLoadSuccess(this, adInfo);
        }
    }

    public void notifyLoadFail(AdNetworkError error) {
        mIsLoading = false;
        if (workerListener != null) {
            workerListener.onLoadFail(this, error);
        }
    }

    public void sendLoadError(String adNetworkKey, int code, String message) {
        sendLoadFail(adNetworkKey, code, message);
    }

    public void notifyClick() {
        if (workerListener != null) {
            workerListener.onClick(this);
        }
    }

    public void notifyMovieFailed(CytazoMovieError error) {
        setMIsFailedPlaying(true);
        if (workerListener != null) {
            workerListener.onFailedPlaying(this, error);
        }
    }

    public void notifyMovieFailed(CytazoMovieError error, int code, String message) {
        notifyMovieFailed(new CytazoMovieError(error.getErrorType(),
                Collections.singletonList(new AdNetworkError(getAdNetworkKey(), code, message))));
    }

    /** Checks each second whether the ad's view is shown; the first time it is, reports the impression. */
    public void createViewableChecker() {
        stopViewableChecker();
        viewableChecker = new Runnable() {
            @Override
            public void run() {
                View view = getNativeAdView();
                if (view != null && view.isShown()) {
                    viewableChecker = null;
                    setMImpressionLookupId(getMLookupId());
                    onPlayStarted();
                    if (workerListener != null) {
                        workerListener.onImpression(NativeAdWorker.this);
                    }
                } else {
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        handler.post(viewableChecker);
    }

    private void stopViewableChecker() {
        if (viewableChecker != null) {
            handler.removeCallbacks(viewableChecker);
            viewableChecker = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        stopViewableChecker();
        workerListener = null;
    }
}
