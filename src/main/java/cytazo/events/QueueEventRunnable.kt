/*
 * Builds one request record from the constructor values, appends it to the tracker's event queue
 * and saves the queue. It then asks the tracker to process the queue. The record is a JSON object
 * whose values are all strings. processQueue runs even when the queue is null or building the
 * record throws.
 */
package cytazo.events

import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase
import org.json.JSONObject

class QueueEventRunnable(
    @JvmField val tracker: GlossomAdsEventTrackerBase,
    @JvmField val url: String?,
    @JvmField val uniqueId: String?,
    @JvmField val params: String?,
    @JvmField val compression: Int,
) : Runnable {
    override fun run() {
        try {
            val gaQueue = tracker.eventQueue
            if (gaQueue != null) {
                val jsonMap = HashMap<String, String>()
                jsonMap.put("url", url ?: "")
                if (!uniqueId.isNullOrBlank()) {
                    jsonMap.put("uniqueId", uniqueId)
                }
                // Params go in under the key pramString only for a POST tracker with non-blank
                // params; other methods add no body field.
                if (tracker.httpMethod == GlossomAdsLoader.HttpMethod.POST) {
                    if (!params.isNullOrBlank()) {
                        jsonMap.put("pramString", params)
                    }
                }
                jsonMap.put(
                    "bodyCompression",

                    compression.toString(),
                )
                val jsonObject = JSONObject(jsonMap)
                gaQueue.add(jsonObject)
                tracker.saveQueue(gaQueue)
            }
        } catch (e: Exception) {
        }
        tracker.processQueue()
    }
}
