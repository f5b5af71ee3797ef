// Stand-in for Pangle's PAGRewardedRequest (not served: ad network): a rewarded load request and its bid.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
    private String mAdString;

    public String getAdString() {
        return mAdString;
    }

    public void setAdString(String adString) {
        mAdString = adString;
    }
}
