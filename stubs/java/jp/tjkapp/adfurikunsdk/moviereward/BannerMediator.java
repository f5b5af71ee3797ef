// Stand-in for the ad mediation SDK's BannerMediator (not served): a banner placement's mediator, as far
// as fetching its ad config.
package jp.tjkapp.adfurikunsdk.moviereward;

public class BannerMediator extends BaseMediatorCommon {
    public boolean mIsLoading;

    public void startLoading(GetInfo.CacheExpirationSettings settings) {
        mIsLoading = true;
        if (mGetInfo != null) {
            mGetInfo.forceUpdate();
        }
    }

    public void notifyLoadFailure(CytazoMovieError error) {
        mIsLoading = false;
        LogUtil.d("cytazo", "load error: " + error.getErrorType());
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Stops the mediator's pending steps. */
    public void remove() {
        mHandler.removeCallbacksAndMessages(null);
        mIsLoading = false;
    }
}
