/*
 * Static logging front end over android.util.Log with one fixed tag. Each method writes only if
 * its level's bit is set in the public mask.
 */
package com.quarelor.sdk.utils;

import android.util.Log;

/**
 * SDKのログ出力。logLevel のビットが立っているレベルだけを出力します。
 */
public class LogManager {

    /**
     * Each level is a distinct bit, so levels combine with |. For example, VERBOSE | ERROR is 17
     * and enables just those two levels.
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 1 << 1;
    public static final int INFO = 1 << 2;
    public static final int WARN = 1 << 3;
    public static final int ERROR = 1 << 4;

    private static final String TAG = "QuareLor";

    /**
     * Public and mutable. By default only warnings and errors (8 | 16 = 24) are written, and
     * setting the mask to 0 silences all output.
     */
    public static int logLevel = WARN | ERROR;

    private static boolean enabled(int level) {
        // A non-zero AND means the level's bit is present in the mask.
        return (logLevel & level) != 0;
    }

    public static void v(String message) {
        if (enabled(VERBOSE)) {
            Log.v(TAG, message);
        }
    }

    public static void d(String message) {
        if (enabled(DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (enabled(INFO)) {
            Log.i(TAG, message);
        }
    }

    public static void w(String message) {
        if (enabled(WARN)) {
            Log.w(TAG, message);
        }
    }

    public static void w(String message, Throwable t) {
        if (enabled(WARN)) {
            Log.w(TAG, message, t);
        }
    }

    public static void e(String message, Throwable t) {
        if (enabled(ERROR)) {
            Log.e(TAG, message, t);
        }
    }
}
