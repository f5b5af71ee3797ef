// Stand-in for AMoAd's AMoAdNativeFailureListener (not served: ad network): told when a native ad of a
// spot fails to load.
package com.amoad;

import android.view.View;

public interface AMoAdNativeFailureListener {
    void onFailure(String sid, String tag, View view);
}
