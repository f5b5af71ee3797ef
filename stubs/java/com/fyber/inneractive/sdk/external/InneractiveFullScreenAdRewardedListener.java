// Stand-in for Fyber's InneractiveFullScreenAdRewardedListener (not served: ad network): the reward of a
// watched full-screen ad.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
