/*
 * Single shared instance that records when init was last called and whether an activity is paused.
 * init registers it for activity callbacks on the given application, replacing any earlier
 * registration, and restarts the clock. After that, resume and pause events flip the background
 * flag, and isStartUpMode compares the time since init with a one-minute window.
 */
package com.quarelor.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * アプリの起動状態を保持します。init() から一定時間は起動モードとして扱い、
 * Activityが前面にいないときはバックグラウンドとして扱います。
 */
public class StartUp implements Application.ActivityLifecycleCallbacks {

    private static final long STARTUP_MODE_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private static final StartUp instance = new StartUp();

    private Application application;
    private long startTime;
    private boolean background = false;

    public static void init(Application application) {
        synchronized (instance) {
            // Registering again only when the application differs keeps callbacks from being
            // delivered twice to the same instance.
            if (instance.application != application) {
                if (instance.application != null) {
                    instance.application.unregisterActivityLifecycleCallbacks(instance);
                }
                instance.application = application;
                application.registerActivityLifecycleCallbacks(instance);
            }
            // elapsedRealtime is used so that wall-clock changes cannot shorten or stretch the
            // start-up window.
            instance.startTime = SystemClock.elapsedRealtime();
            instance.background = false;
        }
        // Runs on every init, but only the first call stores a time, because saveFirstBootTime
        // ignores later values.
        BeaconPreferences.newInstance(application).saveFirstBootTime(System.currentTimeMillis());
    }

    public static StartUp get() {
        return instance;
    }

    public boolean isStartUpMode() {
        // startTime is 0 before init, so the mode is off then. Example: 30 000 ms after init the
        // difference is below 60 000 and the mode is on; at 60 000 ms it is off.
        return startTime > 0 && SystemClock.elapsedRealtime() - startTime < STARTUP_MODE_MILLIS;
    }

    public boolean isBackground() {
        return background;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        background = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause marks background even when another activity of the app is about to resume; that
        // activity's onActivityResumed clears the flag again.
        background = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
