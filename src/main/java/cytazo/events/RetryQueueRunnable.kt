/*
 * Appends a failed-event record to the tracker's queue and saves it, without processing the queue
 * afterwards. The record holds the URL, the optional unique id and POST params, the retry count,
 * the compression and the earliest retry time. Any exception ends the run quietly.
 */
package cytazo.events

import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsFailedEventTrackerBase
import org.json.JSONObject

class RetryQueueRunnable(
    @JvmField val tracker: GlossomAdsFailedEventTrackerBase,
    @JvmField val url: String?,
    @JvmField val uniqueId: String?,
    @JvmField val params: String?,
    @JvmField val retryCount: Int,
    @JvmField val compression: Int,
) : Runnable {
    override fun run() {
        try {
            // A null queue ends the run before anything is added.
            val gaQueue = tracker.eventQueue ?: return
            val jsonMap = HashMap<String, String>()
            jsonMap.put("url", url ?: "")
            if (!uniqueId.isNullOrBlank()) {
                jsonMap.put("uniqueId", uniqueId)
            }
            if (tracker.httpMethod == GlossomAdsLoader.HttpMethod.POST) {
                if (!params.isNullOrBlank()) {
                    jsonMap.put("pramString", params)
                }
            }
            jsonMap.put("retryCount", retryCount.toString())
            jsonMap.put(
                "next_retry_time",
                (System.currentTimeMillis() + tracker.retryIntervalSeconds * 1000).toString(),
            )
            jsonMap.put("bodyCompression", compression.toString())
            val jsonObject = JSONObject(jsonMap)
            gaQueue.add(jsonObject)
            tracker.saveQueue(gaQueue)
        } catch (e: Exception) {
        }
    }
}
