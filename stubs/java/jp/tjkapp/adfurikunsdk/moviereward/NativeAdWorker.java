// Stand-in for the ad mediation SDK's NativeAdWorker (not served): the base of an ad network worker whose ad
// is a view (native ad, banner, rectangle) as its mediator drives it: its load reported to the worker's
// listener, and the start, click and failure of its play to the placement's video listeners, each posted
// to the main thread.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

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
    /** Set by the placement's mediator, which is not rebuilt. */
    private BaseMediatorCommon mediator;

    public BaseMediatorCommon getMediator() {
        return mediator;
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

    /** The network's own load follows: preloadAd, loadAd, then load. */
    @Override
    public void preload() {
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
