// Stand-in for the Mintegral SDK's MBSplashHandler (not served: ad network): an app-open placement that
// never has an ad; a load fails through its load listener, and a show fails through its show listener.
package com.mbridge.msdk.out;

import android.view.View;
import android.view.ViewGroup;

public class MBSplashHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setOrientation(int orientation) {
    }

    public void setLogoView(View view, int width, int height) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        if (loadListener != null) {
            loadListener.onLoadFailed(ids, "no ad available", -1);
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show(ViewGroup group) {
        if (showListener != null) {
            showListener.onShowFailed(ids, "no ad available");
        }
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
    }
}
