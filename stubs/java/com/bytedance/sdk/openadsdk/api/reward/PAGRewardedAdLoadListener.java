// Stand-in for Pangle's PAGRewardedAdLoadListener (not served: ad network): rewarded load results.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onAdLoaded(PAGRewardedAd ad);

    void onError(int code, String message);
}
