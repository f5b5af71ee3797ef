// Stand-in for the ad mediation SDK's BannerWorker_Banner (not served): the banner worker that shows an ad network's JS
// tag in a view at its placement's size. Its init builds the tag view on the main thread; the tag's reports
// come back through its listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import kotlin.jvm.internal.Ref;

public class BannerWorker_Banner extends BannerWorker {
    private final String adNetworkKey;
    public CytazoViewHolder viewHolder;
    public CytazoJSTagView jsTagView;
    boolean prepared;
    /** The step of SdkInitRunnable that builds the tag view: 0 for a banner, 2 for a rectangle. */
    private final int initKind;

    public BannerWorker_Banner(String adNetworkKey) {
        this(adNetworkKey, 0);
    }

    BannerWorker_Banner(String adNetworkKey, int initKind) {
        this.adNetworkKey = adNetworkKey;
        this.initKind = initKind;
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
        if (CytazoSdk.getCurrentActivity() != null && viewHolder != null) {
            Ref.ObjectRef<AdInfoDetail> detail = new Ref.ObjectRef<>();
            detail.element = getMAdInfoDetail();
            CytazoSdk.getMainThreadHandler().post(new SdkInitRunnable(detail, this, CytazoSdk.getCurrentActivity(),
                    new Ref.ObjectRef<ViewableDefinition>(), initKind));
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
    public void preloadAd() {
        load();
        if (jsTagView != null) {
            jsTagView.load();
        } else {
            notifyLoadFail(new AdNetworkError(adNetworkKey));
        }
    }
}
