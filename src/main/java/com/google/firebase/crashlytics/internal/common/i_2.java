package com.google.firebase.crashlytics.internal.common;

import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;

/**
 * Lets hidden system bars come back for a moment on a swipe (API 30 and later).
 */
@RequiresApi(api = 30)
public final class i_2 {
    private i_2() { }

    public static void k(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
