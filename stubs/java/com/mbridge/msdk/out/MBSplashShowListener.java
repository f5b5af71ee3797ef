// Stand-in for the Mintegral SDK's MBSplashShowListener (not served: ad network): app-open show events.
package com.mbridge.msdk.out;

public interface MBSplashShowListener {
    void onShowSuccessed(MBridgeIds mBridgeIds);

    void onShowFailed(MBridgeIds mBridgeIds, String errorMessage);

    void onZoomOutPlayStart(MBridgeIds mBridgeIds);

    void onZoomOutPlayFinish(MBridgeIds mBridgeIds);

    void onDismiss(MBridgeIds mBridgeIds, int dismissType);

    void onAdTick(MBridgeIds mBridgeIds, long time);

    void onAdClicked(MBridgeIds mBridgeIds);
}
