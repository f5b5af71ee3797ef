// Stand-in for Zucks' ZucksRewardedAd (not served: ad network): a rewarded ad of a frame. No ad is ever
// loaded: a load reports a failure (no fill) and a show a playback failure, each posted on the main
// thread to its listener.
package net.zucks.sdk.rewardedad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ZucksRewardedAd {
    public interface Listener {
        void onLoaded(ZucksRewardedAd ad);

        void onLoadFailed(ZucksRewardedAd ad, ZucksRewardedAdException e);

        void onOpened(ZucksRewardedAd ad);

        void onStarted(ZucksRewardedAd ad);

        void onShouldReward(ZucksRewardedAd ad);

        void onClicked(ZucksRewardedAd ad);

        void onClosed(ZucksRewardedAd ad);

        void onPlaybackFailed(ZucksRewardedAd ad, ZucksRewardedAdException e);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String frameId;
    private final Listener listener;

    public ZucksRewardedAd(String frameId, Listener listener) {
        this.frameId = frameId;
        this.listener = listener;
    }

    public boolean isAvailable() {
        return false;
    }

    public void load(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailed(ZucksRewardedAd.this, new ZucksRewardedAdException(1, "no fill"));
            }
        });
    }

    public void show(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPlaybackFailed(ZucksRewardedAd.this, new ZucksRewardedAdException(2, "ad not loaded"));
            }
        });
    }
}
