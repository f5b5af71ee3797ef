/*
 * Both logging methods have empty bodies, so every call is discarded.
 */
package jp.co.oblato.monsterstrike;

public class LogUtil {
    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
    }
}
