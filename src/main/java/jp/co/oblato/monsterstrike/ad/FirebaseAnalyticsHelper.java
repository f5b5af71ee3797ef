/*
 * Wraps Firebase Analytics in the same switch-checked static methods as AppsFlyerHelper. init
 * stores the context and the FirebaseAnalytics instance. Every later method returns early when
 * EnvProvider.FirebaseAnalytics.isEnable is false. The methods that log also skip when init hasn't
 * run, because analytics stays null until then. Stage clear, tutorial completion, gacha play and
 * orb spending go to Firebase's standard events; the other methods log nothing.
 */
package jp.co.oblato.monsterstrike.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsHelper{
    /**
     * Null until init runs; each logging method checks it before use.
     */
    public static FirebaseAnalytics analytics;
    public static Context context;

    public static void init(Context context)
    {
        if (!EnvProvider.FirebaseAnalytics.isEnable())
        {
            return;
        }
        FirebaseAnalyticsHelper.context = context;
        FirebaseAnalyticsHelper.analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void setCustomerUserId(String userId)
    {
        if(!EnvProvider.FirebaseAnalytics.isEnable())
        {
            return;
        }
        if(FirebaseAnalyticsHelper.analytics != null)
        {
            // Attaches this user id to every event logged afterwards.
            FirebaseAnalyticsHelper.analytics.setUserId(userId);
        }
    }

    public static void sendDeepLinkData(@NonNull Activity activity)
    {
        if(!EnvProvider.FirebaseAnalytics.isEnable())
        {
            return;
        }
    }

    public static void start()
    {
        if(!EnvProvider.FirebaseAnalytics.isEnable())
        {
            return;
        }
    }

    public static void startTracking()
    {
        if(!EnvProvider.FirebaseAnalytics.isEnable()) {
            return;
        }

    }

    public static void updateServerUninstallToken(String token)
    {
        if(!EnvProvider.FirebaseAnalytics.isEnable())
        {
            return;
        }
    }

    //課金
    public static void trackPurchaseEvent(String item_id,String currency, double price)
    {
        if(!EnvProvider.FirebaseAnalytics.isEnable())
        {
            return;
        }

        Map<String, Object> purchaseEventValues = new HashMap<>();
    }

    //ステージクリア
    public static void trackStageClearEvent(String label)
    {
        if (!EnvProvider.FirebaseAnalytics.isEnable()) {
            return;
        }
        if (FirebaseAnalyticsHelper.analytics != null) {
            Bundle params = new Bundle();
            // Reports a stage clear as the standard LEVEL_END event, with the label as the level
            // name, for example "stage_1".
            params.putString(FirebaseAnalytics.Param.LEVEL_NAME, label);
            FirebaseAnalyticsHelper.analytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, params);

        }
    }

    //チュートリアル終了
    public static void trackTutorialCompletionEvent()
    {
        if (!EnvProvider.FirebaseAnalytics.isEnable()) {
            return;
        }

        if (FirebaseAnalyticsHelper.analytics != null) {
            Bundle params = new Bundle();
            // Sends the standard event with no parameters.
            FirebaseAnalyticsHelper.analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
        }
    }

    //マルチプレイ
    public static void trackMultiPlayEvent()
    {
        if (!EnvProvider.FirebaseAnalytics.isEnable()) {
            return;
        }

        Map<String, Object> multiPlayEventValues = new HashMap<>();
    }

    //ガチャプレイ
    public static void trackGachaPlayEvent(String label)
    {
        if (!EnvProvider.FirebaseAnalytics.isEnable()) {
            return;
        }
        if (FirebaseAnalyticsHelper.analytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, label);
            // Records a gacha play as SELECT_CONTENT, with the label as the item id.
            FirebaseAnalyticsHelper.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    }

    // オーブ使用
    public static void trackOrbUseEvent(String item, String cause, int amount)
    {
        if (!EnvProvider.FirebaseAnalytics.isEnable())
        {
            return;
        }
        if (FirebaseAnalyticsHelper.analytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME,"orb");
            // The CURRENCY parameter carries the cause. For example, ("continue", "quest", 5) logs
            // currency name "orb", CURRENCY "quest", ITEM_NAME "continue" and VALUE 5, with the
            // amount widened to long.
            params.putString(FirebaseAnalytics.Param.CURRENCY, cause);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
            params.putLong(FirebaseAnalytics.Param.VALUE, (long)amount);
            FirebaseAnalyticsHelper.analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
        }
    }
}
