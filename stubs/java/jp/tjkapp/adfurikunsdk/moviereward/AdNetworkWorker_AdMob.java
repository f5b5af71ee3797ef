// Stand-in for the ad mediation SDK's AdNetworkWorker_AdMob (not served): the AdMob reward and
// interstitial worker. Google Mobile Ads is not in the app: its init succeeds and a load finds no ad,
// reported on the main looper.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdNetworkWorker_AdMob extends AdNetworkWorker {
    private final String adNetworkKey;

    public AdNetworkWorker_AdMob(String adNetworkKey) {
        this.adNetworkKey = adNetworkKey;
    }

    @Override
    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    @Override
    public String getAdNetworkName() {
        return "AdMob";
    }

    @Override
    protected void initWorker() {
        setMIsSdkInitialized(true);
    }

    @Override
    public boolean isCheckParams(Bundle params) {
        return params != null && params.getString(AdNetworkSetting.KEY_AD_UNIT_ID) != null;
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public void loadAd() {
        load();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyLoadFail(new AdNetworkError(adNetworkKey));
            }
        });
    }
}
