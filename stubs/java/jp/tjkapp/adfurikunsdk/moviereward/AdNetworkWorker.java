// Stand-in for the ad mediation SDK's AdNetworkWorker (not served): the base of a full-screen ad network
// worker as its mediator drives it: the placement it serves, its state of loading and playing, and the
// reports of a load, a show and a close to the worker's listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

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
    /** Set by the placement's mediator: an interstitial placement, else a reward video one. */
    private boolean interstitial;
    private long preparedTime;

    public BaseMediatorCommon getMediator() {
        return mediator;
    }

    public String getAppId() {
        return appId;
    }

    public String getCytazoAppId() {
        return appId;
    }

    public String getAdType() {
        return appId;
    }

    /** The network's options in the ad config: its parameters. */
    public android.os.Bundle getOptions() {
        return getExtras();
    }

    public android.os.Bundle getParams() {
        return getExtras();
    }

    public android.os.Bundle getAdNetworkParams() {
        return getExtras();
    }

    public android.os.Bundle adParams() {
        return getExtras();
    }

    public android.os.Bundle getMovieRewardData() {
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

    public String getMUserAdId() {
        AdInfoDetail info = getMAdInfoDetail();
        return info != null ? info.getUserAdId() : "";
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
        return alreadyPlayed;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

    public void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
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
        loadAd();
    }

    /** The network's own load, after the load request is recorded; the base starts none. */
    public void loadAd() {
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

    /** The network's load failed: reported to the ad server and to the listener. */
    public void notifyLoadFailed(String adNetworkKey, int code, String message, boolean sendEvent) {
        if (sendEvent) {
            sendLoadFail(adNetworkKey, code, message, true);
        }
        notifyLoadFail(new AdNetworkError(adNetworkKey, code, message));
    }

    /** Reports a failed load to the ad server. */
    public void sendLoadFail(String adNetworkKey, int code, String message, boolean isAdNetworkError) {
        GetInfo getInfo = mediator != null ? mediator.mGetInfo : null;
        CytazoEventTracker.INSTANCE.sendVideoError(adNetworkKey,
                new EventErrorInfo(isAdNetworkError ? "adnetwork_load_error" : "load_error", code, message),
                getInfo, getMLookupId());
    }

    /** An error the network reported beside its failure callback: logged. */
    public void notifyError(AdNetworkError error) {
        LogUtil.d("cytazo", convertIDString() + ": " + error);
    }

    public void addLoadError(AdNetworkError error) {
        notifyError(error);
    }

    public void notifyStartPlaying() {
        alreadyPlayed = true;
        setMImpressionLookupId(getMLookupId());
        onPlayStarted();
        if (workerListener != null) {
            workerListener.onStartPlaying(this);
        }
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
        onPlayEnded();
        if (workerListener != null) {
            workerListener.onFinishPlaying(this);
        }
    }

    public void notifyPlayComplete() {
        notifyFinishPlaying();
    }

    public void notifyPlayFail(int code, String message, int errorType, CytazoMovieError.MovieErrorType type) {
        setMIsFailedPlaying(true);
        setMIsPlaying(false);
        if (workerListener != null) {
            workerListener.onFailedPlaying(this, new CytazoMovieError(type,
                    java.util.Collections.singletonList(new AdNetworkError(getAdNetworkKey(), code, message))));
        }
    }

    public void notifyFailedPlaying(int code, String message, int errorType, CytazoMovieError.MovieErrorType type) {
        notifyPlayFail(code, message, errorType, type);
    }

    public void notifyFailedPlaying(int code) {
        notifyPlayFail(code, "", 0, CytazoMovieError.MovieErrorType.INTERNAL_ERROR);
    }

    public void notifyFailedPlaying() {
        notifyFailedPlaying(0);
    }

    public void notifyAdClose() {
        setMIsPlaying(false);
        if (workerListener != null) {
            workerListener.onAdClose(this);
        }
    }

    public void afterAdClose() {
        preparedTime = 0;
        setMIsFailedPlaying(false);
    }

    /** The ad is over: the worker is ready for the next load. */
    public void finishPlayback() {
        setMIsPlaying(false);
        afterAdClose();
    }
}
