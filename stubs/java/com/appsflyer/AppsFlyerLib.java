// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served). Nothing is sent to
// AppsFlyer's servers: events and ids are written to the log under the tag "AppsFlyer". The deep
// link of a launch (the intent's link, or the push payload's link under the path given to
// addPushNotificationDeepLinkPath) is read from its query parameters and handed to the deep-link
// listener; invite links are built from the OneLink template and the generator's parameters.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private String[] pushDeepLinkPath = new String[0];
    private String appInviteOneLink;
    // The application the SDK was started in: it starts once for each run of the app.
    private Context startedIn;
    private Bundle pushPayload;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setImeiData(String imei) {
        Log.d(TAG, "imei " + imei);
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "android id " + androidId);
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "customer user id " + id);
    }

    public void addPushNotificationDeepLinkPath(String... path) {
        pushDeepLinkPath = path;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        appInviteOneLink = oneLinkId;
    }

    // Read by the link generator.
    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    // The launch's deep link is read from the first activity that comes to the front.
    public void start(Context context) {
        if (devKey == null) {
            throw new IllegalStateException("AppsFlyer is not initialized");
        }
        if (startedIn == context.getApplicationContext()) {
            return;
        }
        startedIn = context.getApplicationContext();
        if (pushPayload != null && resolvePush()) {
            return;
        }
        if (context instanceof Activity) {
            resolve(((Activity) context).getIntent().getData());
            return;
        }
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                resolve(activity.getIntent().getData());
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    // A push's payload is kept until the SDK has started; its link is looked up then.
    public void sendPushNotificationData(Activity activity) {
        pushPayload = activity.getIntent().getExtras();
        if (startedIn == activity.getApplicationContext()) {
            resolvePush();
        }
    }

    private boolean resolvePush() {
        Object link = pushPayload;
        pushPayload = null;
        for (String key : pushDeepLinkPath) {
            link = link instanceof Bundle ? ((Bundle) link).get(key) : null;
        }
        if (pushDeepLinkPath.length == 0 || !(link instanceof String)) {
            return false;
        }
        resolve(Uri.parse((String) link));
        return true;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d(TAG, "uninstall token " + token);
    }

    private void resolve(Uri uri) {
        Map<String, String> values = new HashMap<>();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                values.put(name, uri.getQueryParameter(name));
            }
        }
        boolean found = values.containsKey("deep_link_value") || values.containsKey("deep_link_sub1");
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<String, Object>(values);
            conversionData.put("af_status", found ? "Non-organic" : "Organic");
            conversionListener.onConversionDataSuccess(conversionData);
        }
        if (deepLinkListener != null) {
            deepLinkListener.onDeepLinking(found
                    ? new DeepLinkResult(new DeepLink(values), DeepLinkResult.Status.FOUND, null)
                    : new DeepLinkResult(null, DeepLinkResult.Status.NOT_FOUND, null));
        }
    }
}
