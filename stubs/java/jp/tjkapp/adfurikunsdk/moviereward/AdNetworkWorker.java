// Stand-in for the ad mediation SDK's AdNetworkWorker (not served): the base of a full-screen ad network
// worker as its mediator drives it: the placement it serves, its state of loading and playing, and the
// reports of a load, a show and a close to the worker's listener.
package jp.tjkapp.adfurikunsdk.moviereward;

public abstract class AdNetworkWorker extends AdNetworkWorkerCommon {
    public interface WorkerListener {
        void onPrepareSuccess(AdNetworkWorker worker);

        void onLoadFail(AdNetworkWorker worker, AdNetworkError error);

        void onStartPlaying(AdNetworkWorker worker);

        void onFinishPlaying(AdNetworkWorker worker);

        void onFailedPlaying(AdNetworkWorker worker, CytazoMovieError error);

        void onAdClose(AdNetworkWorker worker);
    }

    public WorkerListener workerListener;
    /** Set by the placement's mediator, which is not rebuilt. */
    private BaseMediatorCommon mediator;
    private String appId = "";
    private String rtbUniqueId = "";
    private boolean mIsLoading;
    private boolean alreadyPlayed;
    /** The placement's ad type, set by its mediator: 12 for reward video, another for interstitial. */
    private int adType = 12;
    private long preparedTime;

    public BaseMediatorCommon getMediator() {
        return mediator;
    }

    public String getAppId() {
        return appId;
    }

    /** The network's options in the ad config: its parameters. */
    public android.os.Bundle getOptions() {
        return getExtras();
    }

    public String getAlternateAppId() {
        return "";
    }

    public String getOverrideAppId() {
        return "";
    }

    public String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    public String getWinApiOption() {
        return "";
    }

    public boolean getMIsLoading() {
        return mIsLoading;
    }

    public String getRtbUniqueId() {
        return rtbUniqueId;
    }

    public void setRtbUniqueId(String id) {
        rtbUniqueId = id;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public boolean isInterstitial() {
        return adType != 12;
    }

    public boolean isAlreadyPlayed() {
        return alreadyPlayed;
    }

    public String convertIDString() {
        return logPrefix();
    }

    /** A prepared ad expires after the config's check_expired_interval (seconds; 0 for never). */
    public boolean isAdExpired() {
        GetInfo getInfo = mediator != null ? mediator.mGetInfo : null;
        AdInfo adInfo = getInfo != null ? getInfo.getAdInfo() : null;
        int interval = adInfo != null ? adInfo.getAdInfoConfig().checkExpiredInterval : 0;
        return interval > 0 && preparedTime > 0 && preparedTime + interval * 1000L < System.currentTimeMillis();
    }

    /** After the load request, the network's own load follows. */
    public void proceedToNextFlow() {
        preloadAd();
    }

    public void preloadAd() {
    }

    @Override
    public boolean isSdkInitialized() {
        return getMIsSdkInitialized();
    }

    @Override
    public void preload() {
        mIsLoading = true;
        createLookupId();
    }

    /** The network's own load, which the mediator starts; a worker that overrides it calls this first. */
    public void loadAd() {
        mIsLoading = true;
        createLookupId();
    }

    public void notifyInitFail(String message) {
        setMIsSdkInitialized(false);
        LogUtil.d("cytazo", logPrefix() + ": init failed: " + message);
    }

    public void notifyPrepareSuccess() {
        mIsLoading = false;
        preparedTime = System.currentTimeMillis();
        if (workerListener != null) {
            workerListener.onPrepareSuccess(this);
        }
    }

    public void notifyLoadFail(AdNetworkError error) {
        mIsLoading = false;
        if (workerListener != null) {
            workerListener.onLoadFail(this, error);
        }
    }

    public void notifyRtbError(AdNetworkError error) {
        notifyLoadFail(error);
    }

    public void notifyStartPlaying() {
        alreadyPlayed = true;
        setMImpressionLookupId(getMLookupId());
        onPlayStarted();
        if (workerListener != null) {
            workerListener.onStartPlaying(this);
        }
    }

    public void notifyFinishPlaying() {
        onPlayEnded();
        if (workerListener != null) {
            workerListener.onFinishPlaying(this);
        }
    }

    public void notifyPlayFail(int code, String message, int errorType, CytazoMovieError.MovieErrorType type) {
        setMIsFailedPlaying(true);
        setMIsPlaying(false);
        if (workerListener != null) {
            workerListener.onFailedPlaying(this, new CytazoMovieError(type,
                    java.util.Collections.singletonList(new AdNetworkError(getAdNetworkKey(), code, message))));
        }
    }

    public void notifyAdClose() {
        setMIsPlaying(false);
        if (workerListener != null) {
            workerListener.onAdClose(this);
        }
    }

    public void onAdOpened() {
        notifyStartPlaying();
    }

    public void onAdClosed() {
        afterAdClose();
    }

    public void afterAdClose() {
        preparedTime = 0;
        setMIsFailedPlaying(false);
    }
}
