/*
 * Static helpers used by the login code, keeping no state of their own. They cover argument
 * checks, app-installed and permission checks, device identifier lookup, screen orientation, Wi-Fi
 * state, cookie clearing, query-string parsing, stream reading, starting activities for a result,
 * posting to a Handler, and showing an alert on the main thread. Several helpers build on each
 * other: openActivity checks the intent with resolveIntent before starting it, and
 * getManufacturerSerialNumber asks hasPermission before reading the phone's device ID.
 */
package com.solnonia.login.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solnonia.login.AuthorizationRequest;
import com.solnonia.login.constant.Permission;
import com.solnonia.login.constant.RequestCode;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Date;

public class LoginUtils
{
    /**
     * 取得手機app是否有安裝
     * @param packageName app package名
     * @param activity
     * @return 安裝狀態
     */
    public static boolean checkAppInstalled(String packageName, Activity activity)
    {
        // A missing package throws NameNotFoundException, which is printed and then turned into
        // false through the null info.
        PackageManager pm = activity.getPackageManager();
        ApplicationInfo info = null;
        try
        {
            info = pm.getApplicationInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (info == null)
        {
            return false;
        }
        return true;
    }

    /**
     * 清除此網站的session
     */
    @SuppressWarnings("deprecation")
    public static void clearCookiesForDomain(Context context, String domain)
    {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
        syncManager.sync();
        CookieManager cookieManager = CookieManager.getInstance();

        String cookies = cookieManager.getCookie(domain);
        if (cookies == null)
        {
            return;
        }
        // Cookies arrive as "name=value; name2=value2". Each name is set again with an empty value
        // and an expiry in the past, and removeExpiredCookie then drops them. For example, "a=1;
        // b=2" produces setCookie calls with "a=;expires=..." and "b=;expires=...".
        String[] temp = cookies.split(";");
        for (String cookie : temp)
        {
            String[] nameAndValue = cookie.split("=");
            if (nameAndValue.length > 0)
            {
                cookies = nameAndValue[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                cookieManager.setCookie(domain, cookies);
            }
        }
        cookieManager.removeExpiredCookie();
    }

    /**
     * Closes quietly: a null argument is ignored and an IOException from close is swallowed.
     */
    public static void close(Closeable closable)
    {
        if (closable != null)
        {
            try
            {
                closable.close();
            }
            catch (IOException e)
            {

            }
        }
    }

    /**
     * Reads a seconds offset stored as a Long or a numeric String and adds it to dateBase. For
     * example, a base of 1,000,000 ms and the value "60" give Date(1,060,000). Zero means no
     * expiry and maps to Date(Long.MAX_VALUE). A null bundle, a missing key, another type or
     * unparsable text returns null.
     */
    public static Date getBundleLongAsDate(Bundle bundle, String key, java.util.Date dateBase)
    {
        if (bundle == null)
        {
            return null;
        }

        Object secondsObject = bundle.get(key);

        long secondsFromBase;

        if (secondsObject instanceof Long)
        {
            secondsFromBase = (Long) secondsObject;
        }
        else if (secondsObject instanceof String)
        {
            try
            {
                secondsFromBase = Long.parseLong((String) secondsObject);
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        else
        {
            return null;
        }

        if (secondsFromBase == 0)
        {
            return new Date(Long.MAX_VALUE);
        }

        return new Date(dateBase.getTime() + (secondsFromBase * 1000L));
    }

    /**
     * 取得機器的Android ID、序號或IMEI
     * @param context
     * @return Android ID、序號或IMEI
     */
    public static String getManufacturerSerialNumber(Context context)
    {
        String serial = "";
        try
        {
            String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

            // Fallback order is ANDROID_ID, then the ril.serialnumber system property, then
            // ro.serialno. The properties are read through reflection on SystemProperties, and
            // both reads default to "unknown" when unset.
            if (androidId == null || androidId.length() == 0)
            {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                serial = (String) (get.invoke(c, "ril.serialnumber", "unknown"));
                if (serial.contains("unknown"))
                {
                    serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
                }
            }
            else
                serial = androidId;

            // If the value is still empty or contains "unknown", the telephony device ID is used
            // only when READ_PHONE_STATE is granted; otherwise the result is empty.
            if (serial == null || serial.length() == 0 || serial.contains("unknown"))
            {
                if (hasPermission(Permission.READ_PHONE_STATE, context))
                {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                    serial = telephonyManager.getDeviceId();
                }
                else
                {
                    serial = "";
                }
            }
            L.d("serial is " + serial);
        }
        catch (Exception ignored)
        {
            // Any exception, such as a reflection failure or a SecurityException, makes the whole
            // lookup return an empty string.
            return "";
        }
        return (serial == null) ? "" : serial;
    }

    /**
     * Maps the display rotation, together with the current width and height, to an ActivityInfo
     * orientation constant that accounts for the device's natural orientation.
     */
    public static int getScreenOrientation(Activity activity)
    {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)
        {
            // Reached when the natural shape is portrait. For example, a 1080x1920 phone at
            // ROTATION_90 reports 1920x1080, so width > height and the result is LANDSCAPE.
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else
        {
            // Reached for natural-landscape and square screens. A landscape-natural tablet at
            // ROTATION_90 is taller than wide and yields PORTRAIT. A square screen always lands
            // here because neither strict inequality holds.
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

    /**
     * Permission's toString() must give the full Android permission name.
     * checkCallingOrSelfPermission also grants when the calling process holds the permission.
     */
    public static boolean hasPermission(Permission permission, Context context)
    {
        return context.checkCallingOrSelfPermission(permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNullOrEmpty(String s)
    {
        if (s == null)
        {
            return true;
        }
        return s.length() == 0;
    }

    public static Boolean isWifiConnected(Context context)
    {
        // Without ACCESS_NETWORK_STATE the state cannot be read, so the method reports true.
        // Otherwise it returns true only when Wi-Fi network info exists and is connected.
        if (LoginUtils.hasPermission(Permission.ACCESS_NETWORK_STATE, context) == false)
        {
            L.d("has No ACCESS_NETWORK_STATE Permission");
            return true;
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * The argument checks across the login code go through this. It throws NullPointerException
     * naming the argument, e.g. "Argument 'bundle' cannot be null".
     */
    public static void notNull(Object arg, String name)
    {
        if (arg == null)
        {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * Starts targetActivity through the activity held by the request's start-activity delegate, so
     * the result comes back with requestCode's numeric code. Returns false when no activity
     * resolves the intent or the start throws ActivityNotFoundException.
     */
    public static boolean openActivity(AuthorizationRequest request, RequestCode requestCode, Context context, Class<?> targetActivity, Bundle data)
    {
        Intent intent = new Intent();
        intent.setClass(context, targetActivity);

        if (data != null)
        {
            intent.putExtras(data);
        }

        if (resolveIntent(context, intent) == false)
        {
            return false;
        }

        try
        {
            request.getStartActivityDelegate().getActivityContext().startActivityForResult(intent, requestCode.getRequestCode());
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Splits the query on "&", then on the first "=", and URL-decodes both sides as UTF-8. For
     * example, "a=1&b&c=x%3Dy=z" gives a="1", b="" and c="x=y=z". A null or empty query yields an
     * empty Bundle, and a repeated key keeps its last value.
     */
    public static Bundle parseUrlQueryString(String query)
    {
        Bundle bundle = new Bundle();
        if (!isNullOrEmpty(query))
        {
            String[] array = query.split("&");
            for (String parameter : array)
            {
                String[] keyValuePair = parameter.split("=", 2);

                try
                {
                    if (keyValuePair.length == 2)
                    {
                        bundle.putString(URLDecoder.decode(keyValuePair[0], "UTF-8"), URLDecoder.decode(keyValuePair[1], "UTF-8"));
                    }
                    else if (keyValuePair.length == 1)
                    {
                        bundle.putString(URLDecoder.decode(keyValuePair[0], "UTF-8"), "");
                    }
                }
                catch (UnsupportedEncodingException e)
                {

                }
            }
        }

        return bundle;
    }

    /**
     * Reads the whole stream as characters in the platform default charset, 2048 at a time.
     */
    public static String readStreamToString(InputStream inputStream) throws IOException
    {
        BufferedInputStream bufferedInputStream = null;

        InputStreamReader reader = null;

        try
        {
            bufferedInputStream = new BufferedInputStream(inputStream);
            reader = new InputStreamReader(bufferedInputStream);
            StringBuilder stringBuilder = new StringBuilder();

            final int bufferSize = 2048;
            char[] buffer = new char[bufferSize];
            int n = 0;

            while ((n = reader.read(buffer)) != -1)
            {
                stringBuilder.append(buffer, 0, n);
            }

            return stringBuilder.toString();
        }
        finally
        {
            // Closing the buffered stream also closes the caller's input stream, so that stream
            // cannot be reused after this returns.
            close(bufferedInputStream);
            close(reader);
        }
    }

    public static boolean resolveIntent(Context context, Intent intent)
    {
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);

        if (resolveInfo == null)
        {
            return false;
        }

        return true;
    }

    /**
     * 將Runnable交給handler執行，post時發生例外則回傳false
     * @param handler
     * @param r
     */
    public static boolean runWithHandler(Handler handler, Runnable r)
    {
        try
        {
            // A null handler posts nothing and still returns true. post's own boolean result is
            // not checked, so true only means no exception was thrown.
            if (handler != null)
            {
                handler.post(r);
            }
        }
        catch (NullPointerException ex)
        {
            L.e(ex.getMessage(), ex);
            return false;
        }
        catch (RuntimeException ex)
        {
            L.e(ex.getMessage(), ex);
            return false;
        }
        catch (Exception ex)
        {
            L.e(ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    public static void showAlert(Context context, String title, String message)
    {
        // Off the main thread, the same call is posted to the main looper and this call returns at
        // once, so the dialog is always built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            final Context ctx = context;
            final String t = title;
            final String m = message;
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    showAlert(ctx, t, m);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The OK listener is empty, so pressing the button only dismisses the dialog.
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        builder.create().show();
    }

}
