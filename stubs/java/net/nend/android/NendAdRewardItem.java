// Stand-in for nend's NendAdRewardItem (not served: ad network): the reward of a rewarded video, which
// never plays here.
package net.nend.android;

public class NendAdRewardItem {
}
