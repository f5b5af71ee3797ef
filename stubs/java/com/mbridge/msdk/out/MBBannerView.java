// Stand-in for the Mintegral SDK's MBBannerView (not served: ad network): an empty banner view that never
// has an ad: a load fails, posted on the main looper to its listener.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private BannerSize size;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        post(() -> {
            if (listener != null) {
                listener.onLoadFailed(ids, "no ad available");
            }
        });
    }

    public void release() {
        listener = null;
    }
}
