/*
 * Wraps Handler and Activity scheduling so that a null handler, activity or runnable makes each
 * call do nothing; post is postDelayed with a zero delay.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Handler

object GlossomAdsHandlerUtils {

    @JvmStatic
    fun post(handler: Handler?, runnable: Runnable?) {
        postDelayed(handler, runnable, 0)
    }

    @JvmStatic
    fun postDelayed(handler: Handler?, runnable: Runnable?, delayMillis: Long) {
        if (runnable != null) {
            handler?.postDelayed(runnable, delayMillis)
        }
    }

    @JvmStatic
    fun removeCallbacks(handler: Handler?, runnable: Runnable?) {
        if (runnable != null) {
            handler?.removeCallbacks(runnable)
        }
    }

    @JvmStatic
    fun runOnUiThread(activity: Activity?, runnable: Runnable?) {
        if (runnable != null) {
            activity?.runOnUiThread(runnable)
        }
    }
}
