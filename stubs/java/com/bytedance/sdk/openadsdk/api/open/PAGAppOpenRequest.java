// Stand-in for Pangle's PAGAppOpenRequest (not served: ad network): an app-open load request.
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
