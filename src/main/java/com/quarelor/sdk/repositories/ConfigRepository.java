/*
 * Reads SDK settings from the host app's manifest meta-data, applying defaults and clamps. Each
 * getter looks up ApplicationInfo with GET_META_DATA afresh, so nothing is cached and the getters
 * can be called in any order. A missing meta-data bundle or a failed package lookup falls back to
 * a fixed default.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.quarelor.sdk.utils.LogManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConfigRepository {

    /**
     * Fixed when the class loads: 5 below API 23 and 10 from API 23 on.
     */
    private static final int minWakeUpTime = (Build.VERSION.SDK_INT < 23) ? 5 : 10;
    private final Context context;

    public ConfigRepository(Context context) {
        this.context = context;
    }

    /**
     * Off unless the manifest meta-data sets com.quarelor.TestMode to true.
     */
    public boolean isTestMode() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives the false default when the key is missing or holds a
            // non-boolean value.
            return ai.metaData != null && ai.metaData.getBoolean("com.quarelor.TestMode", false);
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("enabledTestMode", e);
            return false;
        }
    }

    @NonNull
    public String getDeveloperAppCode() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appCode = ai.metaData != null ? ai.metaData.getString("com.quarelor.DeveloperAppCode") : null;
            // A missing or empty code yields an empty string, never null, as the @NonNull contract
            // requires.
            if (!TextUtils.isEmpty(appCode)) {
                return appCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("getAccessToken", e);
        }
        return "";
    }

    /**
     * Backgroundで画面オフからWakeUpする時間(min)を取得
     * API 23以上では10min以上、未満では5min以上、最大30min
     *
     * @return WakeUpする時間(min)
     */
    public int getWakeUpTime() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Clamped to minWakeUpTime..30. For example, on API 23+ 3 becomes 10, 45 becomes 30
            // and 15 stays 15; the default 5 is itself raised to 10 there.
            int mins = ai.metaData != null ? ai.metaData.getInt("com.quarelor.WakeUpTime", 5) : 5;
            if (mins < minWakeUpTime) {
                return minWakeUpTime;
            } else if (mins > 30) {
                return 30;
            }
            return mins;
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("getAlarmMinutes", e);
        }
        // Reached only when the package lookup fails, and returned without the clamp.
        return 5;
    }

    /**
     * Backgroundの時間間隔(sec)を取得
     *
     * @return 時間間隔(sec)
     */
    public int getBackgroundPeriodTime() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Clamped to 1..30 with a default of 5. For example, 0 becomes 1, 60 becomes 30 and 12
            // stays 12.
            int minute = ai.metaData != null ? ai.metaData.getInt("com.quarelor.BackgroundPeriodTime", 5) : 5;
            if (minute < 1) {
                return 1;
            } else if (minute > 30) {
                return 30;
            }
            return minute;
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("getBackgroundPeriodTimeSec", e);
        }
        return 5;
    }

    /**
     * get ranging mode.
     *
     * @return RangingMode
     */
    @RangingMode
    public String getRangingMode() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String modeStr = ai.metaData != null ? ai.metaData.getString("com.quarelor.RangingMode") : null;
            // Only the exact lowercase high is returned. Any other value, including HIGH, as well
            // as a missing value or a lookup failure, yields low.
            if (!TextUtils.isEmpty(modeStr) && TextUtils.equals(modeStr, "high")) {
                return modeStr;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "low";
    }

    @NonNull
    public static ConfigRepository newInstance(Context context) {
        return new ConfigRepository(context);
    }

    /**
     * Source-retained string constraint that lets lint restrict RangingMode values to low and
     * high.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"low", "high"})
    public @interface RangingMode {
    }
}
