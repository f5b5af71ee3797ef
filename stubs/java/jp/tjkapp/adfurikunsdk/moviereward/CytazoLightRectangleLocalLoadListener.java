// Stand-in for the ad mediation SDK's CytazoLightRectangleLocalLoadListener (not served):
// the load listener a light rectangle placement uses when the app set none: a load clears the errors
// of the ad networks tried, a failure is logged.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoLightRectangleLocalLoadListener implements CytazoRectangleLoadListener {
    private final CytazoLightRectangle ad;

    public CytazoLightRectangleLocalLoadListener(CytazoLightRectangle owner, CytazoLightRectangle ad) {
        this.ad = ad;
    }

    @Override
    public void onRectangleLoadFinish(CytazoRectangleAdInfo info, String appId) {
        ad.mADNWErrorList.clear();
    }

    @Override
    public void onRectangleLoadError(CytazoMovieError error, String appId) {
        LogUtil.d("cytazo/" + appId, "load error: " + error.getErrorType());
    }
}
