// Stand-in for InMobi's InMobiInterstitial (not served: ad network): a load finds no ad and tells the
// listener on the main looper; the interstitial is never ready, and showing it reports a failed display.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill")));
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        handler.post(() -> listener.onAdDisplayFailed(this));
    }
}
