// Stand-in for the ad mediation SDK's BannerMediator (not served): the mediator of a banner or rectangle
// placement, as far as fetching its ad config for its passive mediator and failing its load.
package jp.tjkapp.adfurikunsdk.moviereward;

public class BannerMediator extends BaseMediatorCommon {
    public boolean mIsLoading;
    ViewMediatorPassive<?> passive;

    public void startLoading(GetInfo.CacheExpirationSettings settings) {
        mIsLoading = true;
        passive.fetchConfig();
    }

    public void notifyLoadFailure(CytazoMovieError error) {
        mIsLoading = false;
        passive.loadError(error.getErrorType());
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
