// Stand-in for nend's NendAdRewardedActionListener (not served: ad network): a rewarded video's callbacks.
package net.nend.android;

public interface NendAdRewardedActionListener extends NendAdVideoActionListener {
    void onRewarded(NendAdVideo adVideo, NendAdRewardItem rewardItem);
}
