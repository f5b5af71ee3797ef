/*
 * Runs one of two retry steps for a tracker, chosen by kind: 0 only reprocesses the queue, and any
 * other value reports a retry of the tracker's current event. That report reads the last response
 * code and timeout flag stored in preferences under the tracker's event name. It then notifies the
 * event listener with the decoded URL, logs the request and calls onRetryRequested.
 */
package cytazo.events

import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsUtils
import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

class RetryEventRunnable(
    @JvmField val tracker: GlossomAdsEventTrackerBase,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> tracker.processQueue()
            
            else -> {
                val eventName = tracker.eventName
                // Nothing is reported or requested while the tracker is paused or the device has
                // no connection.
                if (tracker.trackerStat == GlossomAdsEventTrackerBase.TrackerStat.PAUSE ||
                    !GlossomAdsUtils.isConnected(CytazoSdk.appContext)
                ) {
                    return
                }
                val retryCount = tracker.getRetryCount()
                val responseCode =
                    GlossomAdsPreferencesUtil.getInt(CytazoSdk.appContext, eventName, "response_code", -1)
                val isTimeout =
                    GlossomAdsPreferencesUtil.getBoolean(CytazoSdk.appContext, eventName, "is_timeout", false)
                tracker.eventListener?.let {
                    val url = GlossomAdsUtils.decode(tracker.getEncodedUrl())
                    if (url.isNotBlank()) {
                        it.onRetryEvent(url, retryCount, responseCode, isTimeout, tracker.getCurrentUniqueId())
                    } else {
                        LogUtil.v("cytazo", "retry event failed. decoded url is null")
                    }
                }
                LogUtil.v(
                    "cytazo",
                    "retry event request (url = ${GlossomAdsUtils.decode(tracker.getEncodedUrl())}, count = $retryCount)",
                )
                tracker.onRetryRequested()
            }
        }
    }
}
