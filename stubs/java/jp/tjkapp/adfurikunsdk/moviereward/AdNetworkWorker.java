// Stand-in for the ad mediation SDK's AdNetworkWorker (not served): the base of a full-screen ad network
// worker as its mediator drives it: the making of a worker for an ad network key, the placement it serves,
// its state of loading and playing, and the reports of a load to its mediator and of a show and a close
// (through the first commit's AdNetworkWorkerCallback) to the placement's listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

public abstract class AdNetworkWorker extends AdNetworkWorkerCommon {
    public interface WorkerListener {
        void onPrepareSuccess(AdNetworkWorker worker);

        void onLoadFail(AdNetworkWorker worker, AdNetworkError error);

        void onStartPlaying(AdNetworkWorker worker);

        void onFinishPlaying(AdNetworkWorker worker);

        void onFailedPlaying(AdNetworkWorker worker, CytazoMovieError error);

        void onAdClose(AdNetworkWorker worker);

        default void onClick(AdNetworkWorker worker) {
        }
    }

    /** The ad type of a reward video placement; the other full-screen placements are interstitial. */
    private static final int AD_TYPE_REWARD = 12;

    /** What the movie mediator hears from its workers. */
    public interface AdNetworkWorkerListener {
        void onPrepareSuccess(AdNetworkWorker worker, MovieData movieData);

        void onLoadFail(AdNetworkWorker worker, AdNetworkError error);
    }

    public WorkerListener workerListener;
    public AdNetworkWorkerListener adNetworkWorkerListener;
    public MovieListener movieListener;
    public CytazoInterListener adfListener;
    public AdCallbackStatus adCallbackStatus;
    /** Whether the close came before the play finished. */
    public boolean closeReason;
    public java.util.HashMap<String, String> trackingId;
    private boolean isDestroyed;
    private boolean isPrepareRequested;
    private boolean notifyCallbackValid = true;
    private int playErrorCount;
    /** The placement's mediator, set at init. */
    private BaseMediatorCommon mediator;
    private String appId = "";
    private String rtbUniqueId = "";
    private boolean mIsLoading;
    private boolean played;
    /** Set once the finish of the current play is reported. */
    public boolean finishNotified;
    private long preparedTime;
    private boolean startNotified;
    private boolean videoAdPlaying;

    public BaseMediatorCommon getMediator() {
        return mediator;
    }

    public String getAppId() {
        return appId;
    }

    public String getCytazoAppId() {
        return appId;
    }

    public String getCallback() {
        return appId;
    }

    /** The network's options in the ad config: its parameters. */
    public Bundle getOptions() {
        return getExtras();
    }

    public android.os.Bundle adParams() {
        return getExtras();
    }

    public Bundle getAdNetworkParams() {
        return getExtras();
    }

    public Bundle getMovieRewardData() {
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

    public boolean isAlreadyPlayed() {
        return played;
    }

    public boolean getAlreadyPlayed() {
        return played;
    }

    public BaseMediatorCommon getMediatorCommon() {
        return mediator;
    }

    public int getAdType() {
        GetInfo getInfo = mediator != null ? mediator.mGetInfo : null;
        return getInfo != null ? getInfo.getAdType() : 0;
    }

    public boolean isInterstitial() {
        return getAdType() != AD_TYPE_REWARD;
    }

    /** Only an interstitial may be skipped. */
    public boolean isSkippable() {
        return isInterstitial();
    }

    public String workerName() {
        return logPrefix();
    }

    public String logTag() {
        return logPrefix();
    }

    public String workerTag() {
        return logPrefix();
    }

    public String getLogPrefix() {
        return logPrefix();
    }

    /** The app id that the network's state is saved under. */
    public String getStateContext() {
        return getAppId();
    }

    public String getAdnwContext() {
        return getAppId();
    }

    public String getCallbackType() {
        return getAppId();
    }

    /** Whether this play's start was reported. */
    public boolean isStartNotified() {
        return startNotified;
    }

    public void setStartNotified(boolean notified) {
        startNotified = notified;
    }

    /** Whether a play started and has not finished yet. */
    public boolean isVideoAdPlaying() {
        return videoAdPlaying;
    }

    /** A reward video reports its finish when the reward is given, others when they are dismissed. */
    public boolean shouldNotifyFinish() {
        return isInterstitial();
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

    @Override
    public boolean isSdkInitialized() {
        return getMIsSdkInitialized();
    }

    public boolean isInitialized() {
        return isSdkInitialized();
    }

    public boolean isAdNetworkInitialized() {
        return isSdkInitialized();
    }

    /** A failed init is reported to the ad server as a severe error. */
    public void notifyInitFailed(String message) {
        CytazoEventTracker.INSTANCE.sendSevereError(mediator, message, getAdNetworkKey(), getAppId(), null, null, null, null);
    }

    public void initFailed(String message) {
        notifyInitFailed(message);
    }

    /**
     * The network's own load, loadAd, follows, except for an RTB worker, whose load follows its bid
     * (proceedToNextFlow).
     */
    @Override
    public void preload() {
        isPrepareRequested = true;
        if (this instanceof AdNetworkWorker_RtbBase) {
            load();
        } else {
            loadAd();
        }
    }

    /** The base marks the load as started. */
    @Override
    public void load() {
        mIsLoading = true;
        createLookupId();
    }

    public void notifyPrepareSuccess() {
        preparedTime = System.currentTimeMillis();
        new AdNetworkWorkerCallback(this, 2).invoke();
        if (workerListener != null) {
            workerListener.onPrepareSuccess(this);
        }
    }

    public void notifyLoadFail(AdNetworkError error) {
        mIsLoading = false;
        if (workerListener != null) {
            workerListener.onLoadFail(this, error);
        }
        if (adNetworkWorkerListener != null) {
            adNetworkWorkerListener.onLoadFail(this, error);
        }
    }

    public void notifyRtbError(AdNetworkError error) {
        notifyLoadFail(error);
    }

    public void notifyLoadError(AdNetworkError error) {
        notifyLoadFail(error);
    }

    public void notifyError(AdNetworkError error) {
        notifyLoadFail(error);
    }

    public void addLoadError(AdNetworkError error) {
        notifyLoadFail(error);
    }

    public void notifyAdNetworkError(AdNetworkError error) {
        notifyLoadFail(error);
    }

    public void notifyPrepareFailure(AdNetworkError error) {
        notifyLoadFail(error);
    }

    public void notifyLoadFail(String adNetworkKey, int errorCode, String errorMessage, boolean isActiveCalling) {
        sendLoadFail(adNetworkKey, errorCode, errorMessage, isActiveCalling);
    }

    public void notifyLoadFailed(String adNetworkKey, int errorCode, String errorMessage, boolean isRetry) {
        sendLoadFail(adNetworkKey, errorCode, errorMessage, isRetry);
    }

    public void notifyLoadFinished(boolean isRetry) {
        notifyPrepareSuccess();
    }

    public void notifyStartPlaying() {
        videoAdPlaying = true;
        onPlayStarted();
        if (adCallbackStatus != null) {
            adCallbackStatus.isStarted = true;
        }
        new AdNetworkWorkerCallback(this, 3).invoke();
        if (workerListener != null) {
            workerListener.onStartPlaying(this);
        }
    }

    public void notifyPlayStarted() {
        notifyStartPlaying();
    }

    public void notifyAdOpened() {
        notifyStartPlaying();
    }

    public void notifyStart() {
        notifyStartPlaying();
    }

    public void handleAdStart() {
        notifyStartPlaying();
    }

    public void notifyFinishPlaying() {
        videoAdPlaying = false;
        onPlayEnded();
        if (adCallbackStatus != null) {
            adCallbackStatus.isFinished = true;
        }
        new AdNetworkWorkerCallback(this, 8).invoke();
        if (workerListener != null) {
            workerListener.onFinishPlaying(this);
        }
    }

    public void notifyPlayFail(int code, String message, int errorType, CytazoMovieError.MovieErrorType type) {
        playErrorCount++;
        setMIsFailedPlaying(true);
        setMIsPlaying(false);
        CytazoMovieError error = new CytazoMovieError(type,
                java.util.Collections.singletonList(new AdNetworkError(getAdNetworkKey(), code, message)));
        if (movieListener != null) {
            movieListener.onFailedPlaying(getMovieData(), error);
        }
        if (adfListener != null) {
            adfListener.onFailedPlaying(getMovieData(), error);
        }
        if (workerListener != null) {
            workerListener.onFailedPlaying(this, error);
        }
    }

    public void notifyPlayComplete() {
        notifyFinishPlaying();
    }

    public void notifyFailedPlaying(int code, String message, int errorType, CytazoMovieError.MovieErrorType type) {
        notifyPlayFail(code, message, errorType, type);
    }

    public void notifyFailedPlaying(CytazoMovieError.MovieErrorType type) {
        notifyPlayFail(0, "", 0, type);
    }

    public void notifyFailedPlaying() {
        notifyFailedPlaying(CytazoMovieError.MovieErrorType.INTERNAL_ERROR);
    }

    public void notifyFailedPlaying(int code) {
        notifyPlayFail(code, "", 0, CytazoMovieError.MovieErrorType.INTERNAL_ERROR);
    }

    public void notifyPlayingFailure(int code, String message, int errorType, CytazoMovieError.MovieErrorType type) {
        notifyPlayFail(code, message, errorType, type);
    }

    public void notifyClick() {
        if (workerListener != null) {
            workerListener.onClick(this);
        }
    }

    public void notifyAdClose() {
        if (adCallbackStatus != null) {
            adCallbackStatus.isClosed = true;
        }
        new AdNetworkWorkerCallback(this, 1).invoke();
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
        startNotified = false;
        videoAdPlaying = false;
        setMIsPlaying(false);
        setMIsFailedPlaying(false);
    }

    public void onPlayClosed() {
        afterAdClose();
    }

    /** The ad is over: the worker is ready for the next load. */
    public void finishPlayback() {
        setMIsPlaying(false);
        afterAdClose();
    }

    /** The played ad is let go after its close. */
    public void releaseAd() {
        afterAdClose();
    }

    public void clearState() {
        afterAdClose();
    }

    public void resetPlayState() {
        setMIsPlaying(false);
        finishNotified = false;
        startNotified = false;
        videoAdPlaying = false;
    }

    /**
     * Makes the worker of an ad network key by its class name: 9998 the in-house ad, 7500 and 7501 the RTB
     * Pangle and Unity Ads ones; the first commit names no worker for another key, so none is made.
     */
    public static AdNetworkWorker createWorker(String adNetworkKey, int bannerKind, AdInfoDetail detail) {
        String name = "9998".equals(adNetworkKey) ? "AdNetworkWorker_9998"
                : "7500".equals(adNetworkKey) ? "AdNetworkWorker_RtbPangle"
                : "7501".equals(adNetworkKey) ? "AdNetworkWorker_RtbUnityAds" : null;
        if (name == null) {
            LogUtil.e("cytazo", "createWorker " + adNetworkKey + ": no worker for this ad network");
            return null;
        }
        try {
            Class<?> type = Class.forName(AdNetworkWorker.class.getPackage().getName() + "." + name);
            try {
                return (AdNetworkWorker) type.getConstructor(String.class).newInstance(adNetworkKey);
            } catch (NoSuchMethodException e) {
                return (AdNetworkWorker) type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            LogUtil.e("cytazo", "createWorker failed. " + adNetworkKey);
            return null;
        }
    }

    public void init(AdInfoDetail detail, MovieMediator mediator) {
        this.mediator = mediator;
        if (mediator != null && mediator.mGetInfo != null) {
            appId = mediator.mGetInfo.getAppId();
        }
        setMAdInfoDetail(detail);
        initCommon(detail);
        initWorker();
    }

    public void resume() {
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    public boolean isPrepareRequested() {
        return isPrepareRequested;
    }

    public void setNotifyCallbackValid(boolean valid) {
        notifyCallbackValid = valid;
    }

    public void setMIsLoading(boolean loading) {
        mIsLoading = loading;
    }

    /** An interstitial's listener is handed InterData. */
    public MovieData getMovieData() {
        return isInterstitial() ? new InterData(appId, getAdNetworkKey()) : new MovieData(appId, getAdNetworkKey());
    }

    /** The app id the worker's times are saved under. */
    public String getContext() {
        return appId;
    }

    /** Loads the next ad after a play. */
    public void loadNextExec() {
        isPrepareRequested = true;
        preload();
    }

    /** Gives up the load that is running, so that the mediator can start it again. */
    public void returnDuringLoading() {
        mIsLoading = false;
    }

    public void onImpressionRecorded() {
        played = true;
    }

    public void setPlayFinished(boolean finished) {
        finishNotified = finished;
    }

    public void onPlayComplete() {
        setPlayFinished(true);
    }

    public void resetPlayErrorCount() {
        playErrorCount = 0;
    }

    @Override
    public void destroy() {
        super.destroy();
        isDestroyed = true;
    }
}
