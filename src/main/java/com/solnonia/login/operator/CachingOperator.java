/*
 * Base for caches that keep a Bundle in SharedPreferences: save writes each supported entry as a
 * JSON string holding its type and value, and load reads them back into a new Bundle. A subclass
 * must set cache before load, save or clear is used. The static helpers store the expiration and
 * last refresh dates as epoch milliseconds, with 0 standing for no date.
 */
package com.solnonia.login.operator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CachingOperator
{
    public static final String EXPIRATION_DATE_KEY = "com.solnonia.login.Caching.ExpirationDate";
    public static final String LAST_REFRESH_DATE_KEY = "com.solnonia.login.Caching.LastRefreshDate";

    private static final String VALUE_TYPE = "valueType";
    private static final String VALUE = "value";
    private static final String ENUM_TYPE = "enumType";

    /**
     * Set by each subclass's constructor; it is null until then, and clear, load and save all read
     * it.
     */
    protected SharedPreferences cache;

    /**
     * 取得到期時間
     * @param bundle
     * @return 到期時間，沒有時回傳null
     */
    public static Date getExpirationDate(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        long expiration = bundle.getLong(EXPIRATION_DATE_KEY, 0);
        // 0 is also the default for a missing key, so a date of exactly epoch 0 reads back as
        // null.
        return expiration == 0 ? null : new Date(expiration);
    }

    public static void putExpirationDate(Bundle bundle, Date value)
    {
        LoginUtils.notNull(bundle, "bundle");
        LoginUtils.notNull(value, "value");

        bundle.putLong(EXPIRATION_DATE_KEY, value.getTime());
    }

    public static Date getLastRefreshDate(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        long refresh = bundle.getLong(LAST_REFRESH_DATE_KEY, 0);
        return refresh == 0 ? null : new Date(refresh);
    }

    public static void putLastRefreshDate(Bundle bundle, Date value)
    {
        LoginUtils.notNull(bundle, "bundle");
        LoginUtils.notNull(value, "value");

        bundle.putLong(LAST_REFRESH_DATE_KEY, value.getTime());
    }

    /**
     * 清除Cache
     */
    public void clear()
    {
        // apply clears the in-memory map at once and writes to disk asynchronously, with no result
        // reported.
        cache.edit().clear().apply();
    }

    /**
     * 由SharedPreferences讀出Cache
     * @return 有資料的Bundle，無法解析的項目略過
     */
    public Bundle load()
    {
        Bundle bundle = new Bundle();
        // Each stored key becomes the same Bundle key; an entry whose JSON, type or enum cannot be
        // read is logged and skipped, so one bad entry does not lose the rest.
        for (String key : cache.getAll().keySet())
        {
            try
            {
                // Values written by save look like {"valueType":"string","value":"abc"}.
                JSONObject json = new JSONObject(cache.getString(key, "{}"));
                // A missing valueType throws JSONException and the entry is skipped; an unknown
                // type adds nothing.
                String valueType = json.getString(VALUE_TYPE);
                if ("string".equals(valueType))
                {
                    bundle.putString(key, json.getString(VALUE));
                }
                else if ("long".equals(valueType))
                {
                    bundle.putLong(key, json.getLong(VALUE));
                }
                else if ("boolean".equals(valueType))
                {
                    bundle.putBoolean(key, json.getBoolean(VALUE));
                }
                else if ("int".equals(valueType))
                {
                    bundle.putInt(key, json.getInt(VALUE));
                }
                else if ("enum".equals(valueType))
                {
                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    Class<? extends Enum> enumType = (Class<? extends Enum>) Class.forName(json.getString(ENUM_TYPE));
                    @SuppressWarnings("unchecked")
                    Enum<?> value = Enum.valueOf(enumType, json.getString(VALUE));
                    bundle.putSerializable(key, value);
                }
            }
            catch (JSONException e)
            {
                L.e(e.getMessage(), e);
            }
            catch (ClassNotFoundException e)
            {
                L.e(e.getMessage(), e);
            }
            catch (IllegalArgumentException e)
            {
                L.e(e.getMessage(), e);
            }
        }
        return bundle;
    }

    /**
     * 將Bundle內容存入SharedPreferences，不支援的型別略過
     * @param bundle
     */
    public void save(Bundle bundle)
    {
        LoginUtils.notNull(bundle, "bundle");

        // All entries go through one editor and are applied together at the end.
        SharedPreferences.Editor editor = cache.edit();
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            try
            {
                JSONObject json = new JSONObject();
                if (value instanceof String)
                {
                    json.put(VALUE_TYPE, "string");
                }
                else if (value instanceof Long)
                {
                    json.put(VALUE_TYPE, "long");
                }
                else if (value instanceof Boolean)
                {
                    json.put(VALUE_TYPE, "boolean");
                }
                else if (value instanceof Integer)
                {
                    json.put(VALUE_TYPE, "int");
                }
                else if (value instanceof Enum && value instanceof Serializable)
                {
                    json.put(VALUE_TYPE, "enum");
                    // getDeclaringClass records the enum type itself even for a constant with its
                    // own body, whose runtime class is an anonymous subclass.
                    json.put(ENUM_TYPE, ((Enum<?>) value).getDeclaringClass().getName());
                    value = ((Enum<?>) value).name();
                }
                else
                {
                    // Other values, such as a Date or null, are skipped, which is why the date
                    // helpers put dates as longs.
                    continue;
                }
                json.put(VALUE, value);
                // Keys already in the file but absent from this Bundle are left as they were.
                editor.putString(key, json.toString());
            }
            catch (JSONException e)
            {
                L.e(e.getMessage(), e);
            }
        }
        editor.apply();
    }
}
