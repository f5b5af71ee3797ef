// Stand-in for Vungle's VungleBannerView (not served: ad network): the empty view a banner would show in.
// Its load finds no ad: it reports a failure (no fill), posted on the main thread to its listener.
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBannerView extends FrameLayout {
    private final BaseAd ad;
    private final VungleAdSize adSize;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        this.ad = new BaseAd(context, placementId);
        this.adSize = adSize;
    }

    public BannerAdListener getAdListener() {
        return (BannerAdListener) ad.getAdListener();
    }

    public void setAdListener(BannerAdListener listener) {
        ad.setAdListener(listener);
    }

    public void load() {
        ad.load();
    }

    public void finishAd() {
        removeAllViews();
    }
}
