// Stand-in for the ad mediation SDK's AdNetworkWorker_Banner (not served): the full-screen worker that
// shows an ad network's JS tag at 300x250 dp. Its init builds the tag view on the main thread; the tag's
// reports come back through its listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import kotlin.jvm.internal.Ref;

public class AdNetworkWorker_Banner extends AdNetworkWorker {
    private final String adNetworkKey;
    public CytazoJSTagView jsTagView;
    boolean prepared;

    public AdNetworkWorker_Banner(String adNetworkKey) {
        this.adNetworkKey = adNetworkKey;
    }

    @Override
    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    @Override
    public String getAdNetworkName() {
        return "Banner";
    }

    @Override
    protected void initWorker() {
        if (CytazoSdk.getAppContext() != null && getMAdInfoDetail() != null) {
            CytazoSdk.getMainThreadHandler().post(new SdkInitRunnable(this, CytazoSdk.getAppContext(),
                    getMAdInfoDetail(), new Ref.ObjectRef<ViewableDefinition>()));
        }
    }

    @Override
    public boolean isCheckParams(Bundle params) {
        return params != null;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void loadAd() {
        load();
        if (jsTagView != null) {
            jsTagView.load();
        } else {
            notifyLoadFail(new AdNetworkError(adNetworkKey));
        }
    }
}
