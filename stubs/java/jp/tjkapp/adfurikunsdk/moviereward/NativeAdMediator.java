// Stand-in for the ad mediation SDK's NativeAdMediator (not served): a native ad placement's mediator, as
// far as fetching its ad config.
package jp.tjkapp.adfurikunsdk.moviereward;

public class NativeAdMediator extends BaseMediatorCommon {
    public boolean mIsLoading;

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
