// Stand-in for Vungle's RewardedAdListener (not served: ad network): an ad's callbacks and its reward.
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
