/*
 * Wraps one private SharedPreferences file that holds the SDK's consent flag, its cookie set and
 * its first-boot timestamp. Every write goes through apply, so the in-memory value changes at once
 * while the disk write happens asynchronously.
 */
package com.quarelor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SDKの設定値(サービス利用の同意、Cookie、初回起動日時)を保存します。
 */
public class BeaconPreferences {

    private static final String PREF_NAME = "quarelor_beacon";
    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_FIRST_BOOT_TIME = "first_boot_time";

    private final SharedPreferences preferences;

    private BeaconPreferences(Context context) {
        // The preferences come from the application context in MODE_PRIVATE, so only this app can
        // read the file.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static BeaconPreferences newInstance(Context context) {
        return new BeaconPreferences(context);
    }

    public void setAgreement(boolean agreement) {
        preferences.edit().putBoolean(KEY_AGREEMENT, agreement).apply();
    }

    public boolean isAgreed() {
        // Returns false until setAgreement has been called, so consent counts as not given by
        // default.
        return preferences.getBoolean(KEY_AGREEMENT, false);
    }

    public void saveCookies(Set<String> cookies) {
        preferences.edit().putStringSet(KEY_COOKIES, cookies).apply();
    }

    /**
     * 初回起動日時を記録します。記録済みなら何もしません。
     */
    void saveFirstBootTime(long time) {
        // Zero is the getter's default, so a stored value of zero or less counts as unrecorded and
        // is overwritten; any positive value is kept forever.
        if (getFirstBootTime() <= 0) {
            preferences.edit().putLong(KEY_FIRST_BOOT_TIME, time).apply();
        }
    }

    public long getFirstBootTime() {
        return preferences.getLong(KEY_FIRST_BOOT_TIME, 0);
    }
}
