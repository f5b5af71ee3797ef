// Stand-in for the ad mediation SDK's NativeAdWorker (not served): the base of a native ad network worker
// (and of a banner worker) as its mediator drives it: the ad view it offers, the steps of its load, and the
// reports of a load, a play and a click, posted on the main looper to the worker's listener and to the
// placement's video listeners.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

public abstract class NativeAdWorker extends AdNetworkWorkerCommon {
    public interface WorkerListener {
        void onLoadSuccess(NativeAdWorker worker, CytazoNativeAdInfo info);

        void onLoadFail(AdNetworkError error);
    }

    /** How often the ad view is checked for being on screen, in ms. */
    private static final long VIEWABLE_CHECK_INTERVAL = 1000L;

    public WorkerListener workerListener;
    public CytazoNativeAdVideoListener nativeAdVideoListener;
    public CytazoBannerVideoListener bannerVideoListener;
    public CytazoRectangleVideoListener rectangleVideoListener;
    /** Set by the placement's mediator, which is not rebuilt. */
    private BaseMediatorCommon mediator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable viewableChecker;

    public BaseMediatorCommon z() {
        return mediator;
    }

    public String getAppId() {
        GetInfo getInfo = mediator != null ? mediator.mGetInfo : null;
        return getInfo != null ? getInfo.getAppId() : "";
    }

    public String getMAppId() {
        return getAppId();
    }

    /** The app id that the network's state is saved under. */
    public String getMContext() {
        return getAppId();
    }

    public String y() {
        return getAppId();
    }

    public Bundle getOptions() {
        return getExtras();
    }

    public Bundle getMAdNetworkParams() {
        return getExtras();
    }

    public Bundle D() {
        return getExtras();
    }

    public String getLogSimpleName() {
        return logPrefix();
    }

    public String s() {
        return logPrefix();
    }

    @Override
    public boolean isSdkInitialized() {
        return getMIsSdkInitialized();
    }

    /** A failed init is reported to the ad server as a severe error. */
    public void notifyInitFailed(String message) {
        CytazoEventTracker.INSTANCE.sendSevereError(mediator, message, getAdNetworkKey(), getAppId(), null, null, null, null);
    }

    public void initFail(String message) {
        notifyInitFailed(message);
    }

    public View getNativeAdView() {
        return null;
    }

    public void setup(int width, int height) {
    }

    public void changeAdSize(int width, int height) {
    }

    public void pause() {
    }

    public void resume() {
    }

    @Override
    public void preload() {
        createLookupId();
        preload2();
    }

    public void preload2() {
        preloadAd();
    }

    public void notifyLoadSuccess(CytazoNativeAdInfo info) {
        handler.post(() -> {
            if (workerListener != null) {
                workerListener.onLoadSuccess(this, info);
            }
        });
    }

    public void notifyLoadFail(AdNetworkError error) {
        handler.post(() -> {
            if (workerListener != null) {
                workerListener.onLoadFail(error);
            }
        });
    }

    public void notifyMovieStart() {
        onPlayStarted();
        handler.post(() -> {
            String appId = getAppId();
            if (nativeAdVideoListener != null) nativeAdVideoListener.onNativeAdViewPlayStart(appId);
            if (bannerVideoListener != null) bannerVideoListener.onBannerViewPlayStart(appId);
            if (rectangleVideoListener != null) rectangleVideoListener.onRectangleViewPlayStart(appId);
        });
    }

    public void notifyMovieFinish(boolean finished) {
        onPlayEnded();
        handler.post(() -> {
            String appId = getAppId();
            if (nativeAdVideoListener != null) nativeAdVideoListener.onNativeAdViewPlayFinish(appId, finished);
            if (bannerVideoListener != null) bannerVideoListener.onBannerViewPlayFinish(appId, finished);
            if (rectangleVideoListener != null) rectangleVideoListener.onRectangleViewPlayFinish(appId, finished);
        });
    }

    public void notifyMovieFailed(CytazoMovieError error) {
        setMIsFailedPlaying(true);
        setMIsPlaying(false);
        handler.post(() -> {
            String appId = getAppId();
            if (nativeAdVideoListener != null) nativeAdVideoListener.onNativeAdViewPlayFail(appId, error);
            if (bannerVideoListener != null) bannerVideoListener.onBannerViewPlayFail(appId, error);
            if (rectangleVideoListener != null) rectangleVideoListener.onRectangleViewPlayFail(appId, error);
        });
    }

    public void notifyMovieFailed(CytazoMovieError error, int errorCode, String errorMessage, int errorType) {
        LogUtil.d("cytazo", logPrefix() + ": play failed code: " + errorCode + ", message: " + errorMessage);
        notifyMovieFailed(error);
    }

    public void notifyClick() {
        handler.post(() -> {
            String appId = getAppId();
            if (nativeAdVideoListener != null) nativeAdVideoListener.onNativeAdViewClicked(appId);
            if (bannerVideoListener != null) bannerVideoListener.onBannerViewClicked(appId);
            if (rectangleVideoListener != null) rectangleVideoListener.onRectangleViewClicked(appId);
        });
    }

    /** Reports the play start once the ad view is on screen. */
    public void createViewableChecker() {
        if (viewableChecker != null) {
            return;
        }
        viewableChecker = new Runnable() {
            @Override
            public void run() {
                View view = getNativeAdView();
                if (view != null && view.isShown()) {
                    viewableChecker = null;
                    notifyMovieStart();
                } else {
                    handler.postDelayed(this, VIEWABLE_CHECK_INTERVAL);
                }
            }
        };
        handler.post(viewableChecker);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (viewableChecker != null) {
            handler.removeCallbacks(viewableChecker);
            viewableChecker = null;
        }
    }
}
