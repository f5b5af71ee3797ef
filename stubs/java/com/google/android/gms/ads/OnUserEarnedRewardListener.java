// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (not served: ad network): told when the user
// has earned a rewarded ad's reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
