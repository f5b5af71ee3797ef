/*
 * Finds a context, runs one VKQuality start, query and stop cycle on its application context, and
 * returns the raw recommendation. Each failure path (no context, a non-zero start result, or any
 * throwable) logs a warning under the bgfx tag and returns RECOMMENDATION_INVALID.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.util.Log;

import com.google.android.games.vkquality.VKQuality;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * VKQuality から Vulkan の推奨値を取得するヘルパ.
 *
 * 取得できない場合や例外発生時は RECOMMENDATION_INVALID (-100) を返す.
 */
public class VkQualityHelper {
    // 推奨値を取得できなかったことを示す値.
    public static final int RECOMMENDATION_INVALID = -100;

    /**
     * VKQuality の StartVkQualityWithFlags → GetVkQuality → StopVkQuality を1回叩く.
     *
     * @return VKQuality の推奨値, RECOMMENDATION_INVALID = 取得失敗
     */
    public static int getVkQualityRecommendation() {
        try {
            Context ctx = Cocos2dxActivity.getContext();
            if (ctx == null) {
                // Cocos2dx のコンテキストが無い場合のフォールバック
                ctx = MonsterStrike.getInstance();
            }
            if (ctx == null) {
                Log.w("bgfx", "getVkQualityRecommendation: context null, fallback");
                return RECOMMENDATION_INVALID;
            }
            VKQuality vkq = new VKQuality(ctx.getApplicationContext());
            // An empty string and zero flags are passed, and any non-zero return counts as a
            // failed start.
            final int initRet = vkq.StartVkQualityWithFlags("", 0);
            if (initRet != 0) {
                Log.w("bgfx", "getVkQualityRecommendation: init failed (" + initRet + "), fallback");
                // 失敗時も停止させてから戻る
                vkq.StopVkQuality();
                return RECOMMENDATION_INVALID;
            }
            final int recommendation = vkq.GetVkQuality();
            // Stopped right after the single query, so a successful start is paired with a stop
            // before the value is returned.
            vkq.StopVkQuality();
            return recommendation;
        } catch (Throwable t) {
            // 全例外を捕捉して無効値を返す
            Log.w("bgfx", "getVkQualityRecommendation: exception, fallback", t);
            // Catching Throwable also covers errors such as a missing library class, so every path
            // of this method ends in an int.
            return RECOMMENDATION_INVALID;
        }
    }
}
