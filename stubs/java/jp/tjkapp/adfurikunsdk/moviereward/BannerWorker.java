// Stand-in for the ad mediation SDK's BannerWorker (not served): the base of an ad network worker for a
// banner or rectangle placement, set up by the placement's mediator with the network's parameters.
package jp.tjkapp.adfurikunsdk.moviereward;

public abstract class BannerWorker extends NativeAdWorker {
    private boolean rectangle;
    private boolean viewableCheckerStarted;

    /** Set up by the placement's mediator: the network's parameters, the placement and its format. */
    public void init(AdInfoDetail info, String appId, boolean isRectangle) {
        initCommon(info);
        setMAdInfoDetail(info);
        mAppId = appId != null ? appId : "";
        rectangle = isRectangle;
        initWorker();
    }

    public boolean isRectangle() {
        return rectangle;
    }

    public boolean isRectangleSize() {
        return rectangle;
    }

    public boolean isBannerAdType() {
        return !rectangle;
    }

    public android.os.Bundle getMovieRewardData() {
        return getExtras();
    }

    public android.os.Bundle getOptions() {
        return getExtras();
    }

    /** The app id under which the worker's ad network state is saved. */
    public String getAdNetworkWorkerCallback() {
        return mAppId;
    }

    public String getWorkerContext() {
        return mAppId;
    }

    public boolean isSdkReady() {
        return getMIsSdkInitialized();
    }

    @Override
    public boolean isSdkInitialized() {
        return isSdkReady();
    }

    /** Whether a play started the viewable checker. */
    public boolean getViewableCheckerStarted() {
        return viewableCheckerStarted;
    }

    public void setViewableCheckerStarted(boolean started) {
        viewableCheckerStarted = started;
    }

    public boolean isPlayStarted() {
        return viewableCheckerStarted;
    }

    public void setPlayStarted(boolean started) {
        viewableCheckerStarted = started;
    }

    public boolean isPlayed() {
        return viewableCheckerStarted;
    }

    public void setPlayed(boolean played) {
        viewableCheckerStarted = played;
    }

    public void sendLoadError(String adNetworkKey, int errorCode, String errorMessage) {
        sendLoadFail(adNetworkKey, errorCode, errorMessage);
    }

    @Override
    public void destroy() {
        super.destroy();
        viewableCheckerStarted = false;
    }
}
