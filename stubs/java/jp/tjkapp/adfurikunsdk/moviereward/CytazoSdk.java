// Stand-in for the ad mediation SDK's CytazoSdk (not served): the SDK-wide context, settings and state
// that the first commit's SDK code and the bridges read and set.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class CytazoSdk {
    public enum Region {
        JAPAN,
        FOREIGN
    }

    public enum Sound {
        ENABLE,
        DISABLE
    }

    public static Context appContext;
    public static SharedPreferences filePreferences;
    public static Handler mainThreadHandler;
    public static Activity currentActivity;

    private static LogLevel logLevel = LogLevel.NONE;
    private static boolean adNetworkTestMode;
    private static String platformName;
    private static String platformVersion;

    public static void init(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
            filePreferences = appContext.getSharedPreferences("cytazo_sdk", Context.MODE_PRIVATE);
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void initLocal(Activity activity) {
        init(activity);
        if (activity != null) {
            currentActivity = activity;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getFilePreferences() {
        return filePreferences;
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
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

    public static void setChildDirected(boolean isChildDirected) {
        CytazoMovieOptions.setChildDirected(isChildDirected);
    }

    public static void setGoogleFamiliesPolicy(boolean isPolicy) {
        CytazoMovieOptions.setGoogleFamiliesPolicy(isPolicy);
    }

    public static void setUserIsMinor() {
        CytazoMovieOptions.setUserIsMinor(true);
    }

    public static void setHasUserConsent(boolean hasConsent) {
        CytazoMovieOptions.setHasUserConsent(hasConsent);
    }

    public static void setRegion(Region region) {
        CytazoMovieOptions.setRegion(region);
    }
}
