// Stand-in for the Mintegral SDK's MBNewInterstitialHandler (not served: ad network): an interstitial
// placement that never has an ad: a load fails and a show fails, each posted on the main looper to its
// listener.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;

public class MBNewInterstitialHandler {
    private final MBridgeIds ids;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NewInterstitialListener listener;
    private int mute;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public void load() {
        handler.post(() -> {
            if (listener != null) {
                listener.onResourceLoadFail(ids, "no ad available");
            }
        });
    }

    public void playVideoMute(int mute) {
        this.mute = mute;
    }

    public void show() {
        handler.post(() -> {
            if (listener != null) {
                listener.onShowFail(ids, "no ad loaded");
            }
        });
    }

    public void clearVideoCache() {
    }
}
