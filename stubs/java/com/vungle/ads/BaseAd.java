// Stand-in for Vungle's BaseAd (not served: ad network): one ad of a placement. A load finds no ad: it
// reports a failure (no fill), posted on the main thread to the ad's listener.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaseAd {
    private final Context context;
    private final String placementId;
    private BaseAdListener adListener;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return null;
    }

    public BaseAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BaseAdListener listener) {
        adListener = listener;
    }

    public void load() {
        report(new VungleError(1, "no fill"), false);
    }

    /** Posts a failure of this ad's load, or of its play, to its listener. */
    void report(final VungleError error, final boolean play) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (play) {
                    adListener.onAdFailedToPlay(BaseAd.this, error);
                } else {
                    adListener.onAdFailedToLoad(BaseAd.this, error);
                }
            }
        });
    }
}
