// Stand-in for Pangle's PAGSdk (not served: ad network): its version.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGSdk {
    public static String getSDKVersion() {
        return "0";
    }
}
