// Stand-in for Pangle's PAGAppOpenAdLoadListener (not served: ad network): app-open load results.
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdLoadListener {
    void onAdLoaded(PAGAppOpenAd ad);

    void onError(int code, String message);
}
