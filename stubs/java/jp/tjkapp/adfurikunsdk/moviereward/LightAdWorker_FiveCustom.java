// Stand-in for the ad mediation SDK's LightAdWorker_FiveCustom (not served): the light ad worker of Five
// native ads, for the slot its ad config names. The load runs on the main thread through the SDK's
// deferred step; its outcome goes to the worker's listeners.
package jp.tjkapp.adfurikunsdk.moviereward;

import com.elvovia.ad.EvriVikErrorCode;
import com.elvovia.ad.EvriVikLoadListener;
import com.elvovia.ad.EvriVikNative;
import com.elvovia.ad.EvriVikNativeEventListener;

public class LightAdWorker_FiveCustom extends LightAdWorker {
    public class AdLoadListener implements EvriVikLoadListener {
        private final LightAdWorker_FiveCustom worker;

        public AdLoadListener(LightAdWorker_FiveCustom worker) {
            this.worker = worker;
        }

        @Override
        public void onLoad(EvriVikNative ad) {
            worker.notifyLoadSuccess(new CytazoNativeAdInfo(null, worker.getAdNetworkKey(), worker.getUserAdId()));
        }

        @Override
        public void onLoadError(EvriVikNative ad, EvriVikErrorCode code) {
            worker.notifyLoadFail(new AdNetworkError(worker.getAdNetworkKey()));
        }
    }

    public class NativeEventListener implements EvriVikNativeEventListener {
    }

    public EvriVikNative evriVikNative;
    public AdLoadListener loadListener;
    public NativeEventListener nativeEventListener;

    public String getSlotId() {
        return getOptions().getString(AdNetworkSetting.KEY_SLOT_ID);
    }

    @Override
    public void preload() {
        handler.post(new MultiTaskRunnable(this, 6));
    }
}
