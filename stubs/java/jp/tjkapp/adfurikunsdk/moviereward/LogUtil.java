// Stand-in for the ad mediation SDK's LogUtil (not served): logs to android.util.Log at the level set
// through CytazoSdk.setLogLevel (NONE by default).
package jp.tjkapp.adfurikunsdk.moviereward;

import android.util.Log;

public class LogUtil {
    private static boolean enabled(LogLevel level) {
        return CytazoSdk.getLogLevel().compareTo(level) <= 0;
    }

    public static void v(String tag, String message) {
        if (enabled(LogLevel.VERBOSE)) Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        if (enabled(LogLevel.DEBUG)) Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void detail(String tag, String message) {
        v(tag, message);
    }

    public static void i(String tag, String message) {
        if (enabled(LogLevel.INFO)) Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (enabled(LogLevel.WARNING)) Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (enabled(LogLevel.ERROR)) Log.e(tag, String.valueOf(message));
    }

    public static void debug_e(String tag, String message) {
        e(tag, message);
    }

    public static void e(String tag, Throwable e) {
        if (enabled(LogLevel.ERROR)) Log.e(tag, String.valueOf(e), e);
    }
}
