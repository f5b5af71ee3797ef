// Stand-in for Pangle's PAGRewardedAd (not served: ad network): no rewarded ad is ever available, so a
// load fails through its listener, posted on the main looper.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class PAGRewardedAd {
    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(20001, "no ad available"));
        }
    }

    public abstract PAGRewardedAdInteractionCallback getAdInteractionCallback();

    public abstract void setAdInteractionCallback(PAGRewardedAdInteractionCallback callback);

    public abstract void show(Activity activity);
}
