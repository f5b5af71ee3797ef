// Stand-in for Pangle's PAGSdk (not served: ad network): its start, which always succeeds, and its version.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public static String getSDKVersion() {
        return "0";
    }
}
