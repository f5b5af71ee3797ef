// Stand-in for Vungle's RewardedAd (not served: ad network): a rewarded ad of a placement.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseFullscreenAd {
    public RewardedAd(Context context, String placementId) {
        super(context, placementId);
    }
}
