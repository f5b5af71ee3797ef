/*
 * Stores an application context set from outside and forwards uninstall-token updates to
 * AppsFlyerHelper when AppsFlyer is enabled. debugTrace discards its message, so
 * sendDidBecomeActiveEvent has no visible effect.
 */
package jp.co.oblato.monsterstrike.ad;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 登録解除 token 更新などをまとめるクラス
 */

public class AdHelper {

    public static Context appContext;

    public static void debugTrace(String message) {
    }

    // アクティブになった時に呼ばれる
    public static void sendDidBecomeActiveEvent(@NonNull Context nowContext)
    {
        debugTrace("sendDidBecomeActiveEvent");
    }

    // Contextを外部から設定
    public static void setStartContext(Context context)
    {
        appContext = context;
    }

    /**
     * Implemented in native code that is bound at run time.
     */
    private static native long getUserId();

    public static void updateServerUninstallToken(String newToken) {
        if(EnvProvider.AppsFlyer.isEnable()) {
            AppsFlyerHelper.updateServerUninstallToken(newToken);
        }
    }

}
