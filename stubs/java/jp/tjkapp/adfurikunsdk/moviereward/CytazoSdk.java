// Stand-in for the ad mediation SDK's CytazoSdk (not served): the SDK-wide context, settings and state
// that the first commit's SDK code and the bridges read and set.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the SDK-wide state in static fields, so each getter returns null until init has run. init
 * does its setup only when handed an application context that differs from the one it holds: it
 * builds the preferences, main-thread handler, app info and connectivity manager, and installs the
 * crash handler, so repeat calls with the same app do nothing. initLocal runs init and then
 * records the activity. The consent, sound and region setters pass their values on to
 * CytazoMovieOptions. Several methods return fixed results, such as the test-device check, the
 * network order list and the version, and removeAppId does nothing. logApplicationLaunched builds
 * key/value JSON objects and sends them through the event tracker.
 */
public class CytazoSdk {
    public enum Region {
        JAPAN,
        FOREIGN
    }

    public enum Sound {
        ENABLE,
        DISABLE
    }

    public static class AppInfo {
        private final String cachePath;
        private final String filesPath;

        AppInfo(Context context) {
            cachePath = context.getCacheDir().getPath();
            filesPath = context.getFilesDir().getPath();
        }

        public String getCachePath() {
            return cachePath;
        }

        public String getFilesPath() {
            return filesPath;
        }

        public String getAppVersionName() {
            try {
                return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static class DeviceInfo {
        private final String country = java.util.Locale.getDefault().getCountry();

        public String getCountry() {
            return country;
        }
    }

    private static boolean adPlaying;

    public static final HashMap<String, CytazoMovie> mMovieMap = new HashMap<>();
    public static Context appContext;
    public static AppInfo appInfo;
    public static ConnectivityManager connectivityManager;
    public static SharedPreferences filePreferences;
    public static Handler mainThreadHandler;
    public static Activity currentActivity;
    public static MovieListener primaryListener;
    public static MovieListener secondaryListener;

    private static LogLevel logLevel = LogLevel.NONE;
    static boolean adNetworkTestMode;
    private static String platformName;
    private static String platformVersion;

    public static void init(Context context) {
        if (context != null && appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            filePreferences = appContext.getSharedPreferences("cytazo_sdk", Context.MODE_PRIVATE);
            mainThreadHandler = new Handler(Looper.getMainLooper());
            appInfo = new AppInfo(appContext);
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            CytazoCrashReportHandler.install();
        }
    }

    public static void initLocal(Activity activity) {
        init(activity);
        if (activity != null) {
            currentActivity = activity;
        }
    }

    public static SharedPreferences getFilePreferences() {
        return filePreferences;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static String getCurrentActivityName() {
        return currentActivity != null ? currentActivity.getClass().getName() : null;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static boolean isConnected() {
        return Util.isConnected(connectivityManager);
    }

    public static boolean validateAppId(String appId) {
        return appId != null && !appId.trim().isEmpty();
    }

    /** This host has no advertising id, so ad tracking counts as limited. */
    public static boolean getLimitAdTracking() {
        return true;
    }

    public static String getAdvertisingIdByLimitAdTracking() {
        return getLimitAdTracking() ? "" : null;
    }

    public static DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    public static void releaseAdPlaying() {
        adPlaying = false;
    }

    public static boolean isTestDevice() {
        return false;
    }

    public static List<String> getOrderAdNetworkList(String appId) {
        return null;
    }

    public static String getAdTypeName(int bannerKind) {
        return String.valueOf(bannerKind);
    }

    /** Logs the launch through the event tracker, with the game ids and the advertising id the app gives. */
    public static void logApplicationLaunched(List<String> unityGameIDs, String advertisingID) throws JSONException {
        JSONArray info = new JSONArray();
        info.put(new JSONObject().put("key", "application_launched").put("value", new JSONArray(unityGameIDs).toString()));
        if (advertisingID != null) {
            info.put(new JSONObject().put("key", "advertising_id").put("value", advertisingID));
        }
        CytazoEventTracker.INSTANCE.sendApplicationLog(info, null, null);
    }

    public static String getVersion() {
        return "3.0.0";
    }

    public static void setPlatformInfo(String name, String version) {
        platformName = name;
        platformVersion = version;
    }

    public static void removeAppId(String appId) {
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static boolean isAdNetworkTestMode() {
        return adNetworkTestMode;
    }

    public static void setAdNetworkTestMode(boolean testMode) {
        adNetworkTestMode = testMode;
    }

    public static void setCytazoMovieSoundState(boolean isPlaySound) {
        CytazoMovieOptions.setSoundStatus(isPlaySound ? Sound.ENABLE : Sound.DISABLE);
    }

    public static void setChildDirected(Boolean isChildDirected) {
        CytazoMovieOptions.setChildDirected(isChildDirected);
    }

    public static void setGoogleFamiliesPolicy(Boolean isPolicy) {
        CytazoMovieOptions.setGoogleFamiliesPolicy(isPolicy);
    }

    public static void setUserIsMinor() {
        CytazoMovieOptions.setUserIsMinor(true);
    }

    public static void setHasUserConsent(Boolean hasConsent) {
        CytazoMovieOptions.setHasUserConsent(hasConsent);
    }

    public static void setRegion(Region region) {
        CytazoMovieOptions.setRegion(region);
    }
}
