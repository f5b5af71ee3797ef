// Stand-in for the ad mediation SDK's NativeAdWorker_AmoAd (not served): the AMoAd native ad worker. It
// sets up AMoAd's view manager on the main thread and prepares the spot's ad there; the failure comes back
// through its failure listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import com.amoad.AMoAdNativeViewManager;

public class NativeAdWorker_AmoAd extends NativeAdWorker {
    private final String adNetworkKey;

    public NativeAdWorker_AmoAd(String adNetworkKey) {
        this.adNetworkKey = adNetworkKey;
    }

    public static void setupViewManager(NativeAdWorker_AmoAd worker, AMoAdNativeViewManager manager) {
        manager.prepareAd(worker.getExtras().getString(AdNetworkSetting.KEY_SID), worker.getAdNetworkKey(),
                new AdNetworkListenerCallbacks(worker));
    }

    @Override
    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    @Override
    public String getAdNetworkName() {
        return "AmoAd";
    }

    @Override
    protected void initWorker() {
        setMIsSdkInitialized(true);
    }

    @Override
    public boolean isCheckParams(Bundle params) {
        return params != null && params.getString(AdNetworkSetting.KEY_SID) != null;
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public void preloadAd() {
        load();
        if (CytazoSdk.getAppContext() != null && getExtras() != null) {
            CytazoSdk.getMainThreadHandler().post(new ActionRunnable(22, this,
                    AMoAdNativeViewManager.getInstance(CytazoSdk.getAppContext())));
        }
    }
}
