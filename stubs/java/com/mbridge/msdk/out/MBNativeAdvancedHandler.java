// Stand-in for the Mintegral SDK's MBNativeAdvancedHandler (not served: ad network): a native ad placement
// that never has an ad, so it has no view: a load fails, posted on the main looper to its listener.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class MBNativeAdvancedHandler {
    private final MBridgeIds ids;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdvancedAdListener listener;
    private int width;
    private int height;
    private MBMultiStateEnum closeButtonState;
    private int muteState;
    private int loopPlay;

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void setNativeViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
        closeButtonState = state;
    }

    public void setPlayMuteState(int state) {
        muteState = state;
    }

    public void autoLoopPlay(int loopPlay) {
        this.loopPlay = loopPlay;
    }

    public void load() {
        handler.post(() -> {
            if (listener != null) {
                listener.onLoadFailed(ids, "no ad available");
            }
        });
    }

    public ViewGroup getAdViewGroup() {
        return null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        listener = null;
    }
}
