/*
 * Caches an auth code in a private SharedPreferences file, using the base class's load, save and
 * clear, and reads and writes the code's own Bundle key. hasInformation tells whether a Bundle
 * holds both a non-empty code and a nonzero expiration.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

import com.solnonia.login.utils.LoginUtils;

public class AuthCodeCachingOperator extends CachingOperator
{
    // keys
    private static final String CACHE_KEY = "com.solnonia.login.SharedPreferencesAuthCode.Cache";

    public static final String AUTH_CODE_KEY = "com.solnonia.login.AuthCodeCaching.AuthCode";

    /**
     * @param context 應用程式的Context，作為儲存Cache之用
     */
    public AuthCodeCachingOperator(Context context)
    {
        LoginUtils.notNull(context, "context");

        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        // MODE_PRIVATE keeps the file to this app; the file's name is CACHE_KEY.
        this.cache = context.getSharedPreferences(CACHE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * 取得Auth Code
     * @param bundle
     * @return Auth Code
     */
    public static String getAuthCode(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        // Returns null when the Bundle has no code entry.
        return bundle.getString(AUTH_CODE_KEY);
    }

    /**
     * 判斷這Bundle內是否包含Auth Code與到期時間
     * @param bundle
     * @return
     */
    public static boolean hasInformation(Bundle bundle)
    {
        if (bundle == null)
        {
            return false;
        }

        String code = bundle.getString(AUTH_CODE_KEY);
        if (code == null || code.length() == 0)
        {
            return false;
        }

        // An expiration of 0 counts as absent, matching getExpirationDate, which turns 0 into
        // null.
        return bundle.getLong(EXPIRATION_DATE_KEY, 0) != 0;
    }

    /**
     * 設定Auth Code置入Bundle
     * @param bundle
     * @param value Auth Code值
     */
    public static void putAuthCode(Bundle bundle, String value)
    {
        LoginUtils.notNull(bundle, "bundle");
        // A null code is rejected, so AuthCode hands over "" in place of null.
        LoginUtils.notNull(value, "value");

        bundle.putString(AUTH_CODE_KEY, value);
    }
}
