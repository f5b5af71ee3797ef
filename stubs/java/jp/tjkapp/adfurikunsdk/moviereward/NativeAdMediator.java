// Stand-in for the ad mediation SDK's NativeAdMediator (not served): the mediator of a native ad placement, as
// far as fetching its ad config for its passive mediator and failing its load.
package jp.tjkapp.adfurikunsdk.moviereward;

public class NativeAdMediator extends BaseMediatorCommon {
    public boolean mIsLoading;
    ViewMediatorPassive<?> passive;

    public void requestGetInfo(GetInfo.CacheExpirationSettings settings) {
        passive.fetchConfig();
    }

    public void notifyLoadError(CytazoMovieError error) {
        mIsLoading = false;
        passive.loadError(error.getErrorType());
    }
}
