// Stand-in for Google Mobile Ads' RewardItem (not served: ad network): the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
