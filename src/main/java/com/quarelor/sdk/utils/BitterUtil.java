/*
 * Assorted static helpers. They read the ranging mode from the config repository and format and
 * parse dates with one shared default pattern. They also check network state, report the user
 * agent, locale and install time, and read a stream fully into a string.
 */
package com.quarelor.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.repositories.ConfigRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitterUtil {

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * RangingMode が high のときだけ高頻度スキャンを使います。
     */
    public static boolean enabledHighMode(Context context) {
        // The comparison is case-sensitive and null-safe, so any other value, including null or
        // "HIGH", means normal mode.
        return "high".equals(ConfigRepository.newInstance(context).getRangingMode());
    }

    /**
     * format が null のときは yyyy-MM-dd HH:mm:ss。日付が null なら空文字。
     */
    @NonNull
    public static String date2Str(@Nullable Date date, @Nullable String format) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is built on every call because that class is not thread-safe.
        // Locale.US keeps digits and month names independent of the device locale.
        return new SimpleDateFormat(format == null ? DEFAULT_DATE_FORMAT : format, Locale.US).format(date);
    }

    public static Date str2Date(String str, @Nullable String format) throws ParseException {
        // Uses the same default pattern and throws ParseException when the text does not match it.
        return new SimpleDateFormat(format == null ? DEFAULT_DATE_FORMAT : format, Locale.US).parse(str);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or an active network that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getCurrentLocale() {
        return Locale.getDefault().toString();
    }

    @Nullable
    public static Date getInstallTime(Context context) {
        try {
            // Uses the package manager's first-install timestamp in epoch milliseconds; returns
            // null if the app's own package cannot be found.
            return new Date(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String convertToString(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // Copies in 4096-byte chunks until read returns -1. The stream is left open for the caller
        // to close.
        while ((length = input.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        // All collected bytes are decoded as UTF-8 in one step, so multibyte characters split
        // across chunk boundaries still decode correctly.
        return out.toString("UTF-8");
    }
}
