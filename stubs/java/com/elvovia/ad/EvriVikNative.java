// Stand-in for the Five ad SDK's native ad (not served: ad network): a load finds no ad and reports the
// error to the load listener, posted on the main looper.
package com.elvovia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class EvriVikNative {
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
                    loadListener.onLoadError(EvriVikNative.this);
                }
            }
        });
    }
}
