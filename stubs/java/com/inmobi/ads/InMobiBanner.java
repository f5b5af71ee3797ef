// Stand-in for InMobi's InMobiBanner (not served: ad network): the banner view; a load finds no ad and
// tells the listener on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType {
        ANIMATION_OFF
    }

    private final long placementId;
    private BannerAdEventListener listener;
    private AnimationType animationType;
    private int bannerWidth;
    private int bannerHeight;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int width, int height) {
        bannerWidth = width;
        bannerHeight = height;
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
    }

    /**
     * This stub never requests an ad: every load reports "No fill" as a failure, where InMobi's
     * banner fetches one from its servers.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
