// Stand-in for Play Games Services v2 (play-services-games-v2, a sign-in service that is not
// served): the SDK's start-up call.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    static Context appContext;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
