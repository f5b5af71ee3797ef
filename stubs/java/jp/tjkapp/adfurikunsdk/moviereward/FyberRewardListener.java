// Stand-in for the ad mediation SDK's FyberRewardListener (not served): logs the reward of a Fyber ad.
package jp.tjkapp.adfurikunsdk.moviereward;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;

public class FyberRewardListener implements InneractiveFullScreenAdRewardedListener {
    @Override
    public void onAdRewarded(InneractiveAdSpot adSpot) {
        LogUtil.d("cytazo", "Fyber ad rewarded, adSpotId: " + (adSpot != null ? adSpot.getRequestedSpotId() : null));
    }
}
