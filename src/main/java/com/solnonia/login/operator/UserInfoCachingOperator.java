/*
 * Keeps cached user details: user name, identity ID and user ID. An instance binds the inherited
 * cache field to its own private SharedPreferences file, and the static helpers store and read
 * these values in a Bundle under public keys. A bundle counts as holding user information as soon
 * as it has a non-empty user name; neither ID is required for that check.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

import com.solnonia.login.utils.LoginUtils;

public class UserInfoCachingOperator extends CachingOperator
{
    // keys
    private static final String CACHE_KEY = "com.solnonia.login.SharedPreferencesUserInfo.Cache";


    public static final String USER_NAME_KEY = "com.solnonia.login.UserInfoCaching.UserName";
    public static final String IDENTITY_ID_KEY = "com.solnonia.login.UserInfoCaching.IdentityID";
    public static final String UID_KEY = "com.solnonia.login.UserInfoCaching.Uid";

    /**
     * 
     * @param context 應用程式的Context，作為儲存Cache之用
     */
    public UserInfoCachingOperator(Context context)
    {
        LoginUtils.notNull(context, "context");

        // Uses the application context when one is returned, otherwise the context exactly as
        // given.
        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        this.cache = context.getSharedPreferences(CACHE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * 取得Identity ID
     * @param bundle
     * @return Identity ID
     */
    public static String getIdentityId(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        // Bundle.getString returns null for an absent key, and the same holds for getUserId and
        // getUserName.
        return bundle.getString(IDENTITY_ID_KEY);
    }

    /**
     * 取得User ID
     * @param bundle
     * @return User ID
     */
    public static String getUserId(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        return bundle.getString(UID_KEY);
    }

    /**
     * 取得User Name
     * @param bundle
     * @return User Name
     */
    public static String getUserName(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        return bundle.getString(USER_NAME_KEY);
    }

    /**
     * 判斷這Bundle內是否包含User Name，只要Bundle內容包含User Name就視這Bundle是有效的
     * @param bundle
     * @return
     */
    public static boolean hasInformation(Bundle bundle)
    {
        if (bundle == null)
        {
            return false;
        }

        String username = bundle.getString(USER_NAME_KEY);
        // An empty string counts as missing, so after putUserName(bundle, "") this still returns
        // false.
        if (username == null || username.length() == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * 設定Identity ID
     * @param bundle
     * @param value
     */
    public static void putIdentityId(Bundle bundle, String value)
    {
        LoginUtils.notNull(bundle, "bundle");
        // Both arguments are required. A null value throws NullPointerException from notNull
        // instead of clearing the entry; the other putters behave the same way.
        LoginUtils.notNull(value, "value");

        bundle.putString(IDENTITY_ID_KEY, value);
    }

    /**
     * 設定User ID
     * @param bundle
     * @param value
     */
    public static void putUserId(Bundle bundle, String value)
    {
        LoginUtils.notNull(bundle, "bundle");
        LoginUtils.notNull(value, "value");

        bundle.putString(UID_KEY, value);
    }

    /**
     * 設定User Name
     * @param bundle
     * @param value
     */
    public static void putUserName(Bundle bundle, String value)
    {
        LoginUtils.notNull(bundle, "bundle");
        LoginUtils.notNull(value, "value");

        bundle.putString(USER_NAME_KEY, value);
    }
}
