// Stand-in for the GAID fetcher wrapper (com.mobileapptracker.gaidwrapper, not served), which
// reads the Google advertising id and hands it to the engine. This host has no Google Play
// services, so the device's advertising id is a random id made once and kept in preferences.
package com.mobileapptracker.gaidwrapper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GAIDFetcher {

    private boolean cocosInterface = false;

    public void useCocosFetcherInterface() {
        cocosInterface = true;
    }

    public void fetchGAID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.mobileapptracker.gaid", Context.MODE_PRIVATE);
        String gaid = prefs.getString("gaid", null);
        if (gaid == null) {
            gaid = UUID.randomUUID().toString();
            prefs.edit().putString("gaid", gaid).apply();
        }
        boolean limitAdTracking = prefs.getBoolean("limit_ad_tracking", false);
        if (cocosInterface) {
            nativeGAIDFetched(gaid, limitAdTracking);
        }
    }

    private static native void nativeGAIDFetched(String gaid, boolean limitAdTracking);
}
