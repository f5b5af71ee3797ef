// Stand-in for Vungle's BaseFullscreenAd (not served: ad network): a full-screen ad, never loaded, so a
// play reports a failure (not loaded) to its listener.
package com.vungle.ads;

import android.content.Context;

public abstract class BaseFullscreenAd extends BaseAd {
    protected BaseFullscreenAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean canPlayAd() {
        return false;
    }

    public void play() {
        report(new VungleError(2, "ad not loaded"), true);
    }
}
