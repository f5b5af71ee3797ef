// Stand-in for AppLovin MAX's MaxRewardedAdapterListener (not served: ad network): what a rewarded adapter
// reports of its load and show.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayed();

    void onRewardedAdDisplayFailed(MaxAdapterError error);

    void onRewardedAdHidden();

    void onUserRewarded(MaxReward reward);
}
