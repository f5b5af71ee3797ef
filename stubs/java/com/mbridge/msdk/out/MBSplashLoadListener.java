// Stand-in for the Mintegral SDK's MBSplashLoadListener (not served: ad network): app-open load results.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds id, int type);

    void onLoadFailed(MBridgeIds id, String msg, int code);

    void isSupportZoomOut(MBridgeIds id, boolean supported);
}
