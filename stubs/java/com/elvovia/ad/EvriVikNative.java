// Stand-in for the Five ad SDK's native ad (not served: ad network): its load and its image loads. No ad
// is ever loaded here: a load reports that there is no ad to the load listener, posted on the main looper,
// and every image load reports that there is no image.
package com.elvovia.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class EvriVikNative {
    public interface LoadImageCallback {
        void onImageLoad(Bitmap bitmap);
    }

    public static void a(LoadImageCallback callback) {
        callback.onImageLoad(null);
    }

    public static void b(LoadImageCallback callback) {
        callback.onImageLoad(null);
    }

    public static void c(LoadImageCallback callback) {
        callback.onImageLoad(null);
    }

    public static void d(LoadImageCallback callback) {
        callback.onImageLoad(null);
    }

    private final String slotId;
    private EvriVikLoadListener loadListener;
    private EvriVikNativeEventListener eventListener;

    public EvriVikNative(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void setLoadListener(EvriVikLoadListener listener) {
        loadListener = listener;
    }

    public void setEventListener(EvriVikNativeEventListener listener) {
        eventListener = listener;
    }

    public void loadAdAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadError(EvriVikNative.this, EvriVikErrorCode.NO_AD);
                }
            }
        });
    }
}
