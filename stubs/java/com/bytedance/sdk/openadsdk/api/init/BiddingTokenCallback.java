// Stand-in for Pangle's BiddingTokenCallback (not served: ad network): the answer to a bidding token request.
package com.bytedance.sdk.openadsdk.api.init;

public interface BiddingTokenCallback {
    void onBiddingTokenCollected(String token);
}
