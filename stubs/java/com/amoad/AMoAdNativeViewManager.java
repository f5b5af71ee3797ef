// Stand-in for AMoAd's AMoAdNativeViewManager (not served: ad network): the manager of the app's native
// ad views. A spot's ad never loads: its preparation reports the failure on the main looper.
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMoAdNativeViewManager {
    private static AMoAdNativeViewManager instance;

    public static synchronized AMoAdNativeViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new AMoAdNativeViewManager();
        }
        return instance;
    }

    public void prepareAd(final String sid, final String tag, final AMoAdNativeFailureListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(sid, tag, null);
            }
        });
    }
}
