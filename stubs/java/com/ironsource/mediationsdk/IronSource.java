// Stand-in for ironSource's IronSource (not served: ad network): its demand-only calls. No ad is ever
// loaded: each load reports a failure (no fill) and each show of an ad reports a failure (not loaded), both
// posted on the main thread to the listener set at that time.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

public class IronSource {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static ISDemandOnlyInterstitialListener interstitialListener;

    private static IronSourceError noFill() {
        return new IronSourceError(1, "no fill");
    }

    private static IronSourceError notLoaded() {
        return new IronSourceError(2, "ad not loaded");
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Always false in this stub; IronSource answers true once an ad for the instance has loaded.
     */
    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return false;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return false;
    }

    /**
     * IronSource requests an ad here, but this stub only posts a no-fill failure. The post goes to
     * the listener set when it runs, not when the load was called.
     */
    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, noFill());
                }
            }
        });
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoadFailed(instanceId, noFill());
                }
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, notLoaded());
                }
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShowFailed(instanceId, notLoaded());
                }
            }
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, final ISDemandOnlyBannerLayout layout, final String instanceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyBannerListener listener = layout.getBannerDemandOnlyListener();
                if (listener != null) {
                    listener.onBannerAdLoadFailed(instanceId, noFill());
                }
            }
        });
    }

    /**
     * Does nothing in this stub; IronSource destroys the banner of that instance.
     */
    public static void destroyISDemandOnlyBanner(String instanceId) {
    }
}
