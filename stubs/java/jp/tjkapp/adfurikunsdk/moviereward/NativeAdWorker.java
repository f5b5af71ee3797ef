// Stand-in for the ad mediation SDK's NativeAdWorker (not served): the base of an ad network worker whose ad
// is a view (native ad, banner, rectangle) as its mediator drives it: made for an ad network key by class
// name, its load reported to the worker's listener, and the start, click and failure of its play to the
// placement's video listeners, each posted to the main thread.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;
import kotlin.Unit;

public abstract class NativeAdWorker extends AdNetworkWorkerCommon {
    public interface WorkerListener {
        void onLoadSuccess(NativeAdWorker worker, CytazoNativeAdInfo info);

        void onLoadFail(AdNetworkError error);
    }

    public WorkerListener workerListener;
    public CytazoNativeAdVideoListener nativeAdVideoListener;
    public CytazoBannerVideoListener bannerVideoListener;
    public CytazoRectangleVideoListener rectangleVideoListener;
    /** The placement's app id, set by its mediator. */
    public String mAppId = "";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean mIsLoading;
    /** Set by the placement's mediator. */
    private BaseMediatorCommon mediator;

    /**
     * Makes the worker of an ad network by its class name, as the app-open workers are made; the in-house ad
     * (9998) is the only network with a view worker here, for banner, rectangle and native ads alike.
     */
    public static NativeAdWorker createWorker(String adNetworkKey) {
        String workerName = "9998".equals(adNetworkKey) ? NativeAdWorker.class.getName() + "_9998" : "";
        try {
            if (!workerName.isEmpty()) {
                return (NativeAdWorker) Class.forName(workerName).getConstructor().newInstance();
            }
            LogUtil.e("cytazo", "createWorker " + adNetworkKey + ": sdk not found.");
        } catch (Exception e) {
            LogUtil.e("cytazo", "createWorker failed. " + adNetworkKey);
        }
        return null;
    }

    /** Set up by the placement's mediator: the network's parameters, the mediator and the placement's app id. */
    public void init(AdInfoDetail detail, BaseMediatorCommon mediator, String appId) {
        this.mediator = mediator;
        mAppId = appId;
        setMAdInfoDetail(detail);
        initCommon(detail);
        initWorker();
    }

    public BaseMediatorCommon getMediator() {
        return mediator;
    }

    public BaseMediatorCommon z() {
        return mediator;
    }

    /** The app id that the network's state is saved under. */
    public String getMContext() {
        return mAppId;
    }

    public String y() {
        return mAppId;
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

    /** A failed init is reported to the ad server as a severe error. */
    public void notifyInitFailed(String message) {
        CytazoEventTracker.INSTANCE.sendSevereError(mediator, message, getAdNetworkKey(), mAppId, null, null, null, null);
    }

    public void initFail(String message) {
        notifyInitFailed(message);
    }

    public void setup(int width, int height) {
    }

    public void changeAdSize(int width, int height) {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** The ad's view once loaded. */
    public View getNativeAdView() {
        return null;
    }

    public boolean getMIsLoading() {
        return mIsLoading;
    }

    public void setMIsLoading(boolean loading) {
        mIsLoading = loading;
    }

    @Override
    public boolean isSdkInitialized() {
        return getMIsSdkInitialized();
    }

    /** The network's own load follows: preload2, preloadAd, loadAd, then load. */
    @Override
    public void preload() {
        preload2();
    }

    public void preload2() {
        preloadAd();
    }

    /** The base marks the load as started. */
    @Override
    public void load() {
        mIsLoading = true;
        createLookupId();
    }

    public void notifyLoadSuccess(CytazoNativeAdInfo info) {
        mIsLoading = false;
        handler.post(new ActionRunnable(21, this, info));
    }

    public void notifyLoadFail(AdNetworkError error) {
        mIsLoading = false;
        handler.post(new ActionRunnable(19, this, error));
    }

    /**
     * Watches the ad's view: its first showing on screen starts the play; the check ends once half of
     * it stayed on screen for a second, or when the view is gone.
     */
    public void createViewableChecker() {
        ViewableChecker checker = new ViewableChecker(logPrefix(), 50, 1000, 200);
        checker.onStartRenderCallback = () -> {
            notifyMovieStart();
            return Unit.INSTANCE;
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view = getNativeAdView();
                if (view == null || checker.isStopped) {
                    return;
                }
                new ActionRunnable(24, checker, view).run();
                handler.postDelayed(this, checker.checkInterval);
            }
        });
    }

    public void notifyMovieStart() {
        setMImpressionLookupId(getMLookupId());
        onPlayStarted();
        handler.post(() -> {
            if (nativeAdVideoListener != null) nativeAdVideoListener.onNativeAdViewPlayStart(mAppId);
            if (bannerVideoListener != null) bannerVideoListener.onBannerViewPlayStart(mAppId);
            if (rectangleVideoListener != null) rectangleVideoListener.onRectangleViewPlayStart(mAppId);
        });
    }

    public void notifyMovieFinish(boolean finished) {
        onPlayEnded();
        handler.post(() -> {
            if (nativeAdVideoListener != null) nativeAdVideoListener.onNativeAdViewPlayFinish(mAppId, finished);
            if (bannerVideoListener != null) bannerVideoListener.onBannerViewPlayFinish(mAppId, finished);
            if (rectangleVideoListener != null) rectangleVideoListener.onRectangleViewPlayFinish(mAppId, finished);
        });
    }

    public void notifyClick() {
        handler.post(() -> {
            if (nativeAdVideoListener != null) nativeAdVideoListener.onNativeAdViewClicked(mAppId);
            if (bannerVideoListener != null) bannerVideoListener.onBannerViewClicked(mAppId);
            if (rectangleVideoListener != null) rectangleVideoListener.onRectangleViewClicked(mAppId);
        });
    }

    /** The error is handed on with only this worker's network key, keeping its type. */
    public void notifyMovieFailed(CytazoMovieError error) {
        handler.post(new ActionRunnable(20, this, error));
    }

    public void notifyMovieFailed(CytazoMovieError error, int errorCode, String errorMessage, int errorType) {
        LogUtil.d("cytazo", logPrefix() + ": play failed code: " + errorCode + ", message: " + errorMessage);
        notifyMovieFailed(error);
    }

    public void notifyMovieFailed(CytazoMovieError error, int errorCode, String errorMessage) {
        notifyMovieFailed(error);
    }

    @Override
    public void destroy() {
        super.destroy();
        mIsLoading = false;
        workerListener = null;
        nativeAdVideoListener = null;
        bannerVideoListener = null;
        rectangleVideoListener = null;
    }
}
