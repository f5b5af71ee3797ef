// Stand-in for Pangle's PAGRewardedAdInteractionCallback (not served: ad network): rewarded show events.
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGRewardedAdInteractionCallback {
    public void onAdShowed() {
    }

    public void onAdShowFailed(PAGErrorModel error) {
    }

    public void onAdClicked() {
    }

    public void onAdDismissed() {
    }

    public void onUserEarnedReward(PAGRewardItem item) {
    }

    public void onUserEarnedRewardFail(PAGErrorModel error) {
    }
}
