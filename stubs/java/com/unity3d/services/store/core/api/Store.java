// Stand-in for Unity Ads' store API (not served: ad network): the store events Unity Ads' web view is
// sent. That web view is not in the app, so an event is only logged.
package com.unity3d.services.store.core.api;

import android.util.Log;

public class Store {
    public static void a(Integer id, String event) {
        Log.d("UnityAds", "store event " + id + ": " + event);
    }
}
