/*
 * Sends POST event logs through the base tracker and keeps a separate file-backed queue of
 * discarded events that can be sent again later. addDiscardedEvent and sendDiscardedEvent post
 * their work to the base handler, so queue access stays on that thread. trimDiscardedEvents runs
 * once the queue has been restored from storage; it cuts the queue down to remainQueuePercentage
 * when the queue is over its count limit or its file is too large. The JSONObject overloads only
 * turn logData into a string for the base sendEvent.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.event

import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

import org.json.JSONObject

/**
 * イベントトラッカー
 *
 * 破棄されたイベントは [discardedQueue] に退避される。
 */
class GlossomAdsEventTracker : GlossomAdsEventTrackerBase(GlossomAdsEventTrackerBase.TrackerType.EVENT,
        "GlossomAdsLibrary_Event", "event", "glossomAdsLibraryEvent",
        10, 2, 4, GlossomAdsLoader.HttpMethod.POST
) {

    companion object {
        /**
         * Passed as the last argument of sendEvent when discarded events are sent again.
         */
        const val SEND_DISABLE = 0
        /**
         * Keys read from each discarded event record.
         */
        const val KEY_USER_AGENT = "user_agent"
        const val KEY_BODY = "body"
    }

    /** 破棄されたイベントの一時退避キュー */
    private val discardedQueue: GlossomAdsFileBasedQueue? = GlossomAdsFileBasedQueue.getInstance(
            "discarded_event", CytazoSdk.appContext, handler, object: GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener {
        // Trimming waits for the restore to finish, so it sees the events loaded from storage.
        override fun onComplete() {
            trimDiscardedEvents()
        }
    })

    /**
     * Also empties the discarded queue; a failure there is ignored, since the base data has
     * already been cleared.
     */
    override fun clearEventData() {
        super.clearEventData()
        try {
            discardedQueue?.clear()
        } catch (_: Exception) {
            // Ignore
        }
    }

    /**
     * 破棄されたイベントをキューに追加
     *
     * @param eventInfo キューに保存するイベント情報を含んだJSON文字列
     */
    fun addDiscardedEvent(eventInfo: String) {
        // An eventInfo that is not valid JSON is dropped without notice.
        handler?.post {
            try {
                discardedQueue?.add(JSONObject(eventInfo))
            } catch (_: Exception) {
                // Ignore
            }
        }
    }

    /**
     * 失敗キューのサイズが指定リミットを超過した場合にキューをトリムする
     */
    fun trimDiscardedEvents() {
        try {
            if (discardedQueue == null) {
                return
            }

            // イベント数がqueueLimitを超えていた場合に間引きを実行
            if (isQueueOverLimit(discardedQueue) || isFileTooLarge(discardedQueue)) {
                // A percentage of zero or less keeps nothing, so the whole queue is emptied.
                if (remainQueuePercentage <= 0) {
                    discardedQueue.clear()
                    return
                }
                val eventSize = discardedQueue.size
                // For example, 15 events at 30% gives 15*30/100 = 4.5, so 4 are kept and 11
                // removed.
                val countToKeep = (eventSize * remainQueuePercentage / 100f).toInt()
                val countToRemove = eventSize - countToKeep
                // Nothing is trimmed when rounding gives none to keep (3 events at 30% → 0) or when
                // none would go (100% → remove 0). In both cases the queue is left as is.
                if (countToKeep > 0 && countToRemove > 0) {
                    // キューから保持すべきイベントを取り出して保存
                    val eventsToKeep = mutableListOf<JSONObject>()
                    // poll removes each entry it returns; if it returns null early, fewer than
                    // countToKeep entries are kept.
                    for (i in 0 until countToKeep) {
                        discardedQueue.poll()?.run {
                            eventsToKeep.add(this)
                        }
                    }

                    // キューをクリアして保持するイベントを再登録
                    discardedQueue.clear()
                    // Because the queue was cleared first, only the polled entries remain, in the
                    // order they were polled.
                    eventsToKeep.forEach {
                        discardedQueue.add(it)
                    }
                }
            }
        } catch (_: Exception) {
            // Ignore
        }
    }

    /** discardedキューのイベントを送信する */
    @Synchronized
    fun sendDiscardedEvent() {
        // @Synchronized covers only the posting; the queue is drained later on the handler thread.
        handler?.post(Runnable {
            if (discardedQueue == null) {
                return@Runnable
            }
            // Drains until poll returns null, so each stored event is removed from this queue
            // before it is sent.
            while (true) {
                val json = discardedQueue.poll() ?: break
                var userAgent = json.optString(KEY_USER_AGENT)
                if (userAgent.isBlank()) {
                    // Falls back to the app's package name, or to an empty string when there is no
                    // context.
                    userAgent = CytazoSdk.appContext?.packageName ?: ""
                }
                val postBody = json.optString(KEY_BODY)
                sendEvent(null, postBody, userAgent, SEND_DISABLE)
            }
        })
    }

    /**
     * イベントを送信する
     *
     * @param event イベント名
     * @param logData イベントに利用する各種情報
     */
    fun sendEvent(event: String?, logData: JSONObject?) {
        // For a two-argument call, Kotlin picks this overload over the one with default values; a
        // null logData is passed on as null.
        sendEvent(event, logData?.toString())
    }

    /**
     * イベントを送信する
     *
     * @param event イベント名
     * @param logData イベントに利用する各種情報
     * @param userAgent User-Agentに指定する値
     * @param timeout タイムアウト
     */
    fun sendEvent(event: String?, logData: JSONObject?, userAgent: String? = null, timeout: Int = 0) {
        sendEvent(event, logData?.toString(), userAgent, timeout)
    }
}
