// Stand-in for Pangle's PAGAppOpenAd (not served: ad network): no app-open ad is ever available, so a
// load fails through its listener.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

public abstract class PAGAppOpenAd {
    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        if (listener != null) {
            listener.onError(20001, "no ad available");
        }
    }

    public abstract void setAdInteractionListener(PAGAppOpenAdInteractionCallback callback);

    public abstract void show(Activity activity);
}
