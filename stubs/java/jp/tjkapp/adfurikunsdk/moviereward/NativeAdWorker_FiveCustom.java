// Stand-in for the ad mediation SDK's NativeAdWorker_FiveCustom (not served): the Five native ad worker,
// for the slot its ad config names. Its load waits as a pending task that runs on the main thread.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import com.elvovia.ad.EvriVikErrorCode;
import com.elvovia.ad.EvriVikLoadListener;
import com.elvovia.ad.EvriVikNative;

public class NativeAdWorker_FiveCustom extends NativeAdWorker {
    private final String adNetworkKey;
    private Runnable pendingTask;

    public NativeAdWorker_FiveCustom(String adNetworkKey) {
        this.adNetworkKey = adNetworkKey;
    }

    public static void runPendingTask(NativeAdWorker_FiveCustom worker) {
        Runnable task = worker.pendingTask;
        worker.pendingTask = null;
        if (task != null) {
            task.run();
        }
    }

    @Override
    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    @Override
    public String getAdNetworkName() {
        return "Five";
    }

    @Override
    protected void initWorker() {
        setMIsSdkInitialized(true);
    }

    @Override
    public boolean isCheckParams(Bundle params) {
        return params != null && params.getString(AdNetworkSetting.KEY_SLOT_ID) != null;
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public void preloadAd() {
        load();
        if (CytazoSdk.getAppContext() == null || getExtras() == null) {
            return;
        }
        pendingTask = new Runnable() {
            @Override
            public void run() {
                EvriVikNative ad = new EvriVikNative(CytazoSdk.getAppContext(), getExtras().getString(AdNetworkSetting.KEY_SLOT_ID));
                ad.setLoadListener(new EvriVikLoadListener() {
                    @Override
                    public void onLoad(EvriVikNative ad) {
                        notifyLoadSuccess(new CytazoNativeAdInfo(NativeAdWorker_FiveCustom.this, adNetworkKey, getMUserAdId()));
                    }

                    @Override
                    public void onLoadError(EvriVikNative ad, EvriVikErrorCode code) {
                        notifyLoadFail(new AdNetworkError(adNetworkKey));
                    }
                });
                ad.loadAdAsync();
            }
        };
        CytazoSdk.getMainThreadHandler().post(new MultiTaskRunnable(this, 9));
    }
}
