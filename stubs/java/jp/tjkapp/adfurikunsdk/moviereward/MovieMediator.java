// Stand-in for the ad mediation SDK's MovieMediator (not served): a reward video or interstitial
// placement's mediator, as far as fetching its ad config and the ad network now showing.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieMediator extends BaseMediatorCommon {
    public boolean mIsLoading;
    public int mLoadMode;
    public AdNetworkWorker currentAdNetwork;

    public void requestGetInfo(GetInfo.CacheExpirationSettings settings) {
        if (mGetInfo != null) {
            mGetInfo.forceUpdate();
        }
    }

    public void notifyLoadError(CytazoMovieError error) {
        mIsLoading = false;
        LogUtil.d("cytazo", "load error: " + error.getErrorType());
    }
}
