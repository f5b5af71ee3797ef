// Stand-in for the Five ad SDK's native ad (not served: ad network): its image loads. No ad is ever
// loaded here, so every image load reports that there is no image.
package com.elvovia.ad;

import android.graphics.Bitmap;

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
}
