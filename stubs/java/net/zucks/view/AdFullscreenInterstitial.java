// Stand-in for Zucks' AdFullscreenInterstitial (not served: ad network): an interstitial of a frame. No
// ad is ever loaded: a load reports a failure (no fill) and a show a failure to show, each posted on the
// main thread to its listener.
package net.zucks.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.zucks.listener.AdFullscreenInterstitialListener;

public class AdFullscreenInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String frameId;
    private final AdFullscreenInterstitialListener listener;

    public AdFullscreenInterstitial(Activity activity, String frameId, AdFullscreenInterstitialListener listener) {
        this.activity = activity;
        this.frameId = frameId;
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailure(new Exception("no fill"));
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onShowFailure(new Exception("ad not loaded"));
            }
        });
    }

    public void dismiss() {
    }
}
