// Stand-in for AMoAd's AMoAdInterstitialVideo (not served: ad network): one shared interstitial video per
// spot, which never has an ad: a load ends Empty and a show fails, each posted on the main looper to its
// listener.
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AMoAdInterstitialVideo {
    public interface Listener {
        void onLoad(AMoAdInterstitialVideo video, AdResult result);

        void onStart(AMoAdInterstitialVideo video);

        void onComplete(AMoAdInterstitialVideo video);

        void onFailed(AMoAdInterstitialVideo video);

        void onShown(AMoAdInterstitialVideo video);

        void onDismissed(AMoAdInterstitialVideo video);

        void onClick(AMoAdInterstitialVideo video);
    }

    private static final HashMap<String, AMoAdInterstitialVideo> instances = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancellable = true;
    private Listener listener;

    public static synchronized AMoAdInterstitialVideo sharedInstance(Context context, String sid, String tag) {
        String key = sid + ":" + tag;
        AMoAdInterstitialVideo video = instances.get(key);
        if (video == null) {
            video = new AMoAdInterstitialVideo();
            instances.put(key, video);
        }
        return video;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void load(Context context) {
        handler.post(() -> {
            if (listener != null) {
                listener.onLoad(this, AdResult.Empty);
            }
        });
    }

    public void show(Context context) {
        handler.post(() -> {
            if (listener != null) {
                listener.onFailed(this);
            }
        });
    }

    /**
     * The body is empty in this stub, while AMoAd's dismiss closes a video that is showing.
     */
    public void dismiss(Context context) {
    }
}
