// Stand-in for the ad mediation SDK's FyberInitListener (not served): logs how Fyber's SDK start ended.
package jp.tjkapp.adfurikunsdk.moviereward;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public class FyberInitListener implements InneractiveAdManager.OnInitializedListener {
    @Override
    public void onInitialized(boolean success) {
        LogUtil.d("cytazo", "Fyber init " + (success ? "succeeded" : "failed"));
    }
}
