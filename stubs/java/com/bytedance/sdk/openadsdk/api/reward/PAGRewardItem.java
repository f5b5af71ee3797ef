// Stand-in for Pangle's PAGRewardItem (not served: ad network): the reward a rewarded ad grants.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
}
