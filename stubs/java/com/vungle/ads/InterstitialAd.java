// Stand-in for Vungle's InterstitialAd (not served: ad network): an interstitial of a placement.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseFullscreenAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }
}
