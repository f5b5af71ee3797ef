/*
 * Drops log calls below a minimum priority and passes the rest to android.util.Log, adding a
 * throwable's stack trace to the message when one is given. The short-named methods only fix the
 * priority. setLevel moves the threshold for every caller at once, because the threshold is
 * static.
 */
package com.garnevo.skewer.util;

import android.util.Log;

import androidx.annotation.IntRange;

public final class Liblog {

    /**
     * Starts at ERROR, so only e() prints until setLevel lowers the threshold.
     */
    static int minLevel = Log.ERROR;

    static void log(int level, String tag, String message, Throwable t) {
        // Log's priorities are ordered ints, so with the default ERROR (6) threshold a WARN (5)
        // call returns here.
        if (level < minLevel) {
            return;
        }
        if (t != null) {
            // The trace follows a newline, so one println carries both.
            message += "\n" + Log.getStackTraceString(t);
        }
        Log.println(level, tag, message);
    }

    public static void v(String tag, String message, Throwable t) {
        log(Log.VERBOSE, tag, message, t);
    }

    public static void d(String tag, String message, Throwable t) {
        log(Log.DEBUG, tag, message, t);
    }

    public static void i(String tag, String message, Throwable t) {
        log(Log.INFO, tag, message, t);
    }

    public static void w(String tag, String message, Throwable t) {
        log(Log.WARN, tag, message, t);
    }

    public static void e(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message, t);
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void setLevel(@IntRange(from = Log.VERBOSE, to = Log.ASSERT) int level) {
        Liblog.minLevel = level;
    }

}
