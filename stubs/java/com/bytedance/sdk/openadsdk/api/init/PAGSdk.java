// Stand-in for Pangle's PAGSdk (not served: ad network): its start, which always succeeds, its version,
// and a bidding token for any slot (the bid it stands for never wins an ad).
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;

public class PAGSdk {
    private static boolean initSuccess;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        initSuccess = true;
        if (callback != null) {
            callback.success();
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void getBiddingToken(Context context, PAGBiddingRequest request, BiddingTokenCallback callback) {
        callback.onBiddingTokenCollected("pangle-bidding-token");
    }

    public static String getSDKVersion() {
        return "0";
    }
}
