/*
 * Keeps a login access token and its identity type. An instance binds the inherited cache field to
 * a private SharedPreferences file, while the static helpers read and write the token and type in
 * a Bundle under public keys. Bundles filled by putToken and putType are what getToken, getType
 * and hasInformation later inspect. A bundle counts as usable only with a non-empty token and a
 * non-zero expiration value.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.utils.LoginUtils;

public class TokenCachingOperator extends CachingOperator
{
    // keys
    private static final String CACHE_KEY = "com.solnonia.login.SharedPreferencesToken.Cache";

    public static final String TOKEN_KEY = "com.solnonia.login.TokenCaching.Token";
    public static final String TOKEN_TYPE_KEY = "com.solnonia.login.TokenCaching.AccessTokenType";

    /**
     * @param context 應用程式的Context，作為儲存Cache之用
     */
    public TokenCachingOperator(Context context)
    {
        LoginUtils.notNull(context, "context");

        // Falls back to the given context only when getApplicationContext() returns null.
        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        this.cache = context.getSharedPreferences(CACHE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * 取得Access Token
     * @param bundle
     * @return Access Token
     */
    public static String getToken(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        return bundle.getString(TOKEN_KEY);
    }

    /**
     * 取得Access Token類別
     * @param bundle
     * @return Access Token類別
     */
    public static IdentityType getType(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        // A missing key yields NONE, but a key stored with a null value by putType returns null,
        // so callers can get either.
        if (bundle.containsKey(TOKEN_TYPE_KEY))
        {
            return (IdentityType) bundle.getSerializable(TOKEN_TYPE_KEY);
        }

        return IdentityType.NONE;
    }

    /**
     * 判斷這Bundle內是否包含所有Access Token 資訊，如果Bundle內包含Access Token且Expires_on值不為0則視為有效
     * @param bundle
     * @return
     */
    public static boolean hasInformation(Bundle bundle)
    {
        if (bundle == null)
        {
            return false;
        }

        String token = bundle.getString(TOKEN_KEY);
        if (token == null || token.length() == 0)
        {
            return false;
        }

        // Zero is also the default for a missing entry, so a bundle with a token but no expiration
        // entry is reported as incomplete.
        long expiration = bundle.getLong("com.solnonia.login.Caching.ExpirationDate", 0);

        if (expiration == 0)
        {
            return false;
        }

        return true;
    }

    /**
     * 設定Access Token置入Bundle
     * @param bundle
     * @param value Access Token值
     */
    public static void putToken(Bundle bundle, String value)
    {
        LoginUtils.notNull(bundle, "bundle");
        LoginUtils.notNull(value, "value");

        bundle.putString(TOKEN_KEY, value);
    }

    /**
     * 設定Access Token類別
     * @param bundle 
     * @param value Access Token類別
     */
    public static void putType(Bundle bundle, IdentityType value)
    {
        LoginUtils.notNull(bundle, "bundle");

        // Unlike putToken, the value is not checked, so a null type can be stored here.
        bundle.putSerializable(TOKEN_TYPE_KEY, value);
    }
}
