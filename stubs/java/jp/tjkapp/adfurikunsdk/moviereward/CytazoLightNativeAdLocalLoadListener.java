// Stand-in for the ad mediation SDK's CytazoLightNativeAdLocalLoadListener (not served):
// the load listener a light native ad placement uses when the app set none: a load clears the errors
// of the ad networks tried, a failure is logged.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoLightNativeAdLocalLoadListener implements CytazoNativeAdLoadListener {
    private final CytazoLightNativeAd ad;

    public CytazoLightNativeAdLocalLoadListener(CytazoLightNativeAd owner, CytazoLightNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void onNativeAdLoadFinish(CytazoNativeAdInfo info, String appId) {
        ad.mADNWErrorList.clear();
    }

    @Override
    public void onNativeAdLoadError(CytazoMovieError error, String appId) {
        LogUtil.d("cytazo/" + appId, "load error: " + error.getErrorType());
    }
}
