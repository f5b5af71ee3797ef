// Stand-in for Pangle's PAGAppOpenAdInteractionCallback (not served: ad network): app-open show events.
package com.bytedance.sdk.openadsdk.api.open;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGAppOpenAdInteractionCallback {
    public void onAdShowed() {
    }

    public void onAdShowFailed(PAGErrorModel error) {
    }

    public void onAdClicked() {
    }

    public void onAdDismissed() {
    }
}
