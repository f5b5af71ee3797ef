// Stand-in for the Mintegral SDK's MBRewardVideoHandler (not served: ad network): a rewarded video
// placement that never has an ad: a load fails and a show fails, each posted on the main looper to its
// listener.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardVideoListener listener;
    private int mute;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public void load() {
        handler.post(() -> {
            if (listener != null) {
                listener.onVideoLoadFail(ids, "no ad available");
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
