/*
 * Sends queued HTTP events one at a time on a dedicated handler thread, retries failures with a
 * growing delay, and keeps overflow in file-backed backup queues. Events are JSON objects in a
 * file-backed main queue, plus wait-room queues restored from backup files at construction. Once
 * every queue reports its restore, prepareQueue trims the main queue and loads the first event.
 * Each send runs sendNextEvent, then performSend, then the loader's finishLoad callback. That
 * callback either calls scheduleRetry or completeCurrentEvent, and the latter reposts SendTask to
 * move on to the next event. The state field keeps one send in flight at a time and lets a
 * subclass pause sending.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker

import android.os.Handler
import android.os.HandlerThread
import cytazo.events.QueueEventRunnable
import cytazo.events.RetryEventRunnable
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoEvent
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.FileUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsDataLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsHandlerUtils
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsResponse
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsUtils
import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Abstract base configured per tracker. minIntervalSec throttles resending the same event,
 * retryIntervalSec is the step of a linear retry backoff, maxRetryCount bounds retries per event,
 * and httpMethod decides whether the event's parameter string goes out as a POST body.
 */
@Suppress("LocalVariableName")
abstract class GlossomAdsEventTrackerBase(
        private val trackerType: TrackerType,
        protected val prefName: String,
        private val queueName: String,
        private val eventHandlerName: String,
        private val minIntervalSec: Int, // 期待送信間隔
        protected val retryIntervalSec: Int, // 期待リトライ間隔
        protected val maxRetryCount: Int, // 最大リトライ回数
        val httpMethod: GlossomAdsLoader.HttpMethod
) {

    /*
     * 送信監視用のインターフェイス
     */
    interface GlossomAdsEventListener {
        /**
         * Called before every send attempt with the current event's url and unique id.
         */
        fun onStartEvent(url: String?, uniqueId: String?)
        fun onFinishEvent(url: String?, success: Boolean, uniqueId: String?)
        fun onRetryEvent(url: String?, retryCount: Int, responseCode: Int, isTimeout: Boolean, uniqueId: String?)
        /**
         * Receives everything needed to rebuild the dropped event: url, id, final retry count,
         * body and compression flag.
         */
        fun onMaxRetryCount(url: String?, uniqueId: String?, retryCount: Int, pramString: String?, bodyCompression: Int)
    }

    /**
     * Only EVENT trackers parse an event id and attach statistics to outgoing bodies.
     */
    enum class TrackerType { EVENT, BEACON, TRACKING }

    /**
     * Construction time, used for the "runtime" statistic in whole seconds.
     */
    private val initTime = System.currentTimeMillis()
    /**
     * Prefix of backup queue names. init looks for files with this prefix and a ".q" suffix, and
     * createTrimmedQueue appends a millisecond timestamp to it.
     */
    private val eventBackupQueueName = "${queueName}_backup_"
    /**
     * The three limits are read once at construction; a later change in FileUtil does not affect
     * this instance.
     */
    private val EVENT_MAX_FILE_SIZE: Float // MB
    private val EVENT_MAX_QUEUEING_SIZE: Int
    /**
     * Percent of a queue kept when trimming; zero or less means over-limit queues are cleared
     * instead of moved.
     */
    protected val remainQueuePercentage: Int

    /**
     * Created on first access, so init already starts the thread named eventHandlerName; all
     * sends, retries and queue callbacks post to this handler.
     */
    protected var handler: Handler? = null
    get() {
        if (field == null) {
            val thread = HandlerThread(eventHandlerName)
            thread.start()
            field = Handler(thread.looper)
        }
        return field
    }

    // 送信対象のイベント
    private var currentEvent: JSONObject? = null
    var eventListener: GlossomAdsEventListener? = null
    private var loadFinishListener: GlossomAdsLoader.OnLoaderFinishListener? = null

    enum class TrackerStat { IDLE, RUNNING, PAUSE }

    /**
     * Counts restore callbacks; prepareQueue runs when it equals the number of wait rooms plus one
     * for the main queue.
     */
    private var restoredQueueCount: Int = 0 // キュー復元回数カウント変数
    /**
     * Time of the last send of a nonblank url; with minIntervalSec it throttles repeats, and
     * resetState zeroes it.
     */
    private var sendStartTime: Long = 0 // イベントリクエストを投げたとき時刻
    private var requestStartTime: Long = 0 // イベント送信のリクエストを投げたとき時刻
    /**
     * Number of successful sends with a nonblank url, reported in statistics.
     */
    private var incrementCount: Int = 0
    /**
     * Raised once per event when its retry count reaches maxRetryCount exactly.
     */
    protected var failedEventCount: Int = 0
    private var lastLatency: Float = 0.0f // イベント送信のリクエストのレイテンシー
    /**
     * The last* values describe the previous success or failure, go into the next statistics
     * payload, and are then cleared.
     */
    private var lastEventId = ""
    private var lastEventType = ""
    private var lastFailedEventId = ""
    private var lastFailedEventType = ""
    private var lastErrorReason = ""
    private var state: TrackerStat = TrackerStat.IDLE
    val trackerStat: TrackerStat
        get() = state

    var eventQueue: GlossomAdsFileBasedQueue? = null
    /**
     * Backup queues waiting to be merged; peekNextEvent drains one only when the main queue is
     * empty.
     */
    private var waitRooms: ConcurrentLinkedQueue<GlossomAdsFileBasedQueue> = ConcurrentLinkedQueue()

    /**
     * Both tasks are always removed before being reposted, so at most one pending copy of each
     * sits on the handler.
     */
    private val SendTask: Runnable = RetryEventRunnable(this, 0)

    protected val RetryTask: Runnable = RetryEventRunnable(this, 1)

    init {
        this.EVENT_MAX_FILE_SIZE = FileUtil.getEventMaxFileSize()
        this.EVENT_MAX_QUEUEING_SIZE = FileUtil.getEventMaxQueueingSize()
        this.remainQueuePercentage = FileUtil.getRemainQueuePercentage()

        // Backup files left by an earlier trim are collected before the queues are created, so
        // each one can be reopened as a wait room.
        val eventCacheFileNameList = FileUtil.findMatchingFileNames(CytazoSdk.appContext, eventBackupQueueName, ".q")

        // 復帰する前にキューのインスタンスを作っておく（ここでは個別のonCompleteListenerが必要）
        eventQueue = GlossomAdsFileBasedQueue.getInstance(queueName,  CytazoSdk.appContext, handler, object : GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener {
            override fun onComplete() {
                onQueueRestored()
            }
        })

        for (fileName in eventCacheFileNameList) {
            waitRooms.add(GlossomAdsFileBasedQueue.getInstance(fileName, CytazoSdk.appContext, handler, object : GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener {
                override fun onComplete() {
                    onQueueRestored()
                }
            }))
        }
    }

    /**
     * Example: two backup files give three restore callbacks, and prepareQueue runs on the third.
     */
    private fun onQueueRestored() {
        restoredQueueCount++
        if (restoredQueueCount == (waitRooms.size + 1)) {
            prepareQueue()
        }
    }

    /**
     * Returns the event already being sent if there is one. Otherwise it peeks the main queue's
     * head without removing it. If that is empty, it polls one wait room, appends all its items to
     * the main queue, clears the room and peeks again. Items stay queued until removeCurrentEvent.
     */
    @Synchronized
    protected open fun peekNextEvent(): JSONObject? {
        var event = currentEvent

        if (event != null) return event

        val nextQueue = eventQueue
        if (nextQueue != null && nextQueue.size > 0) {
            event = nextQueue.peek()
        }

        if (event == null && !waitRooms.isEmpty()) {
            val roomQueue = waitRooms.poll()
            // 待機キューのイベントを即eventQueueに入れる
            if (roomQueue != null) {
                for (item in roomQueue) {
                    eventQueue?.add(item)
                }
            }

            roomQueue?.clear()
            val queue = eventQueue
            if (queue != null && queue.size > 0) {
                event = queue.peek()
            }
        }

        return event
    }

    /**
     * With retention disabled, wait rooms are dropped first. The main queue is then trimmed before
     * the first event is chosen.
     */
    protected open fun prepareQueue() {
        if (remainQueuePercentage <= 0) {
            clearWaitRooms()
        }
        trimQueue(eventQueue)
        currentEvent = peekNextEvent()
    }

    /**
     * Only posts to the handler thread; adding to the queue happens in QueueEventRunnable, off the
     * caller's thread.
     */
    fun sendEvent(url: String?, pramString: String?, uniqueId: String? = null, bodyCompression: Int = 0) {
        handler?.post(QueueEventRunnable(this, url, uniqueId, pramString, bodyCompression))
    }

    fun processQueue() {
        sendNextEvent()
    }

    /**
     * Does nothing while a send is in flight, while paused, or while offline. The event stays
     * current and is picked up by the next call.
     */
    protected fun sendNextEvent() {
        if (TrackerStat.RUNNING == state || isPausedOrOffline()) return

        val prev = currentEvent
        currentEvent = peekNextEvent()
        if (currentEvent != null) {
            // Throttle example: with minIntervalSec 5, the same url (and body for POST) sent at
            // t=0 and seen again at t=2s is pushed back by a full 5 seconds, not the remaining 3.
            if (isSameEvent(prev) && System.currentTimeMillis() < sendStartTime + minIntervalSec * 1000) {
                handler?.removeCallbacks(SendTask)
                GlossomAdsHandlerUtils.postDelayed(handler, SendTask, (minIntervalSec * 1000).toLong())
                state = TrackerStat.IDLE
                return
            }
            state = TrackerStat.RUNNING
            performSend()
            return
        } else {
            // Queue is empty, so the throttle clock resets and the tracker goes idle.
            resetState()
        }
    }

    private fun isPausedOrOffline(): Boolean {
        return state == TrackerStat.PAUSE || !GlossomAdsUtils.isConnected(CytazoSdk.appContext)
    }

    /**
     * GET events count as the same by url alone; POST events must also have an identical parameter
     * string.
     */
    private fun isSameEvent(target: JSONObject?): Boolean {
        if (target == null || currentEvent == null) return false

        val sameUrl = target.optString(KEY_URL, "") == getUrl()
        return if (httpMethod == GlossomAdsLoader.HttpMethod.POST) {
            sameUrl && target.optString(KEY_PRAM_STRING, "") == getPramString()
        } else {
            sameUrl
        }
    }

    private fun resetState() {
        sendStartTime = 0L
        state = TrackerStat.IDLE
    }

    /**
     * Reads "id" from the parameter string of EVENT trackers; a blank or malformed body gives "".
     */
    private fun getEventId(): String {
        try {
            if (trackerType == TrackerType.EVENT) {
                val value = getPramString() ?: ""
                if (value.isNotBlank()) {
                    val json = JSONObject(value)
                    return json.optString("id", "")
                }
            }
        } catch (e: JSONException) {
        }
        return ""
    }

    /**
     * A blank url cannot be sent, so the event is reported as failed and dropped at once, without
     * retries.
     */
    private fun performSend() {
        if (!getUrl().isNullOrBlank()) {
            sendStartTime = System.currentTimeMillis()
        }
        val url = getUrl()
        eventListener?.onStartEvent(url, getUniqueId())
        if (url.isNullOrBlank()) {
            eventListener?.onFinishEvent("", false, getUniqueId())
            completeCurrentEvent()
            return
        }

        if (CytazoSdk.appContext == null) return

        // Start time used by finishLoad to compute lastLatency.
        if (!getUrl().isNullOrBlank()) requestStartTime = System.currentTimeMillis()
        val loader: GlossomAdsLoader = if (GlossomAdsLoader.HttpMethod.POST == httpMethod) {
            // Statistics go into a copy of the body; the queued event keeps its original parameter
            // string.
            val clonePramString = attachStatistics(getPramString())
            GlossomAdsDataLoader(handler, getLoadFinishListener(), url, httpMethod, clonePramString, 15000, 15000, getBodyCompression())
        } else {
            GlossomAdsDataLoader(handler, getLoadFinishListener(), url, httpMethod, 15000, 15000, getBodyCompression())
        }

        // When the loader refuses to start, the event stays current and its retry count is
        // unchanged. SendTask is retried after 1000 ms.
        if (!loader.load()) {
            if (eventListener != null) {
                val decUrl = GlossomAdsUtils.decode(url)
                if (!decUrl.isNullOrBlank()) {
                    eventListener?.onFinishEvent(decUrl, false, getUniqueId())
                } else {
                    LogUtil.v("cytazo", "send finish event failed. decoded url is null")
                }
            }
            loader.cancel()

            state = TrackerStat.IDLE
            handler?.removeCallbacks(SendTask)
            GlossomAdsHandlerUtils.postDelayed(handler, SendTask, 1000)
        }
    }

    /**
     * Only EVENT bodies that parse as JSON and contain an "event" object are rewritten. In every
     * other case, including a JSONException, the original string is returned, and the added send
     * time is discarded with it.
     */
    private fun attachStatistics(pramString: String?): String? {
        var clonePramString = pramString

        try {
            if (trackerType == TrackerType.EVENT
                    && clonePramString != null && !clonePramString.isBlank()) {
                val json = JSONObject(clonePramString)
                // Send time in whole seconds.
                json.put("event_send_time", System.currentTimeMillis()/1000)
                val event = json.optJSONObject("event")
                if (event != null) {
                    appendFileCounts(event)
                    val status = JSONObject()
                    status.put("last_error_reason", lastErrorReason)
                    status.put("retry_count", getRetryCount())
                    event.put("status", status)

                    val statistics = JSONObject()
                    // Example: 90,500 ms since construction gives 90.5, truncated to 90.
                    statistics.put("runtime", ((System.currentTimeMillis() - initTime) / 1000.0f).toInt())
                    statistics.put("increment_count", incrementCount)
                    statistics.put("failed_event_count", failedEventCount)
                    statistics.put("last_failed_event_id", lastFailedEventId)
                    statistics.put("last_failed_event_type", lastFailedEventType)

                    statistics.put("last_latency", lastLatency)

                    statistics.put("last_event_id", lastEventId)
                    statistics.put("last_event_type", lastEventType)

                    statistics.put("queuing_event_count", eventQueue?.size ?: 0)
                    event.put("statistics", statistics)

                    // Cleared here so each failure or success is reported in only one outgoing
                    // payload.
                    lastFailedEventId = ""
                    lastFailedEventType = ""
                    lastEventId = ""
                    lastEventType = ""
                    lastErrorReason = ""
                    clonePramString = json.toString()
                }

            }

        } catch (exception: JSONException) {
        }

        return  clonePramString
    }

    /**
     * Only APP_INIT events that have an "ext" object get six counts of queue files appended to
     * ext.information, each value as a string. An existing array is extended; otherwise a new one
     * is created.
     */
    private fun appendFileCounts(event: JSONObject): JSONObject {
        if (event.optString("type") != AdInfoEvent.EventType.APP_INIT.key) return event

        val ext = event.optJSONObject("ext")
        if (ext != null) {
            val information = ext.optJSONArray("information") ?: JSONArray()

            val file1 = JSONObject()
            file1.put("key", "event_file_count")
            file1.put("value", GlossomAdsUtils.getEventFileCount("event").toString())
            information.put(file1)

            val file2 = JSONObject()
            file2.put("key", "event_failed_file_count")
            file2.put("value", GlossomAdsUtils.getEventFileCount("event_failed").toString())
            information.put(file2)

            val file3 = JSONObject()
            file3.put("key", "rtb_beacon_file_count")
            file3.put("value", GlossomAdsUtils.getEventFileCount("beacon").toString())
            information.put(file3)

            val file4 = JSONObject()
            file4.put("key", "rtb_beacon_failed_file_count")
            file4.put("value", GlossomAdsUtils.getEventFileCount("beacon_failed").toString())
            information.put(file4)

            val file5 = JSONObject()
            file5.put("key", "rtb_tracking_data_file_count")
            file5.put("value", GlossomAdsUtils.getEventFileCount("tracking").toString())
            information.put(file5)

            val file6 = JSONObject()
            file6.put("key", "rtb_tracking_data_failed_file_count")
            file6.put("value", GlossomAdsUtils.getEventFileCount("tracking_failed").toString())
            information.put(file6)

            ext.put("information", information)
        }
        return event
    }

    /**
     * Created once and reused by every loader this tracker starts.
     */
    private fun getLoadFinishListener(): GlossomAdsLoader.OnLoaderFinishListener? {
        if (loadFinishListener == null) {
            loadFinishListener = object : GlossomAdsLoader.OnLoaderFinishListener {
                override fun finishLoad(response: GlossomAdsResponse?) {
                    // A null response gives a blank url and success false, so it takes the
                    // no-retry failure path below.
                    val url: String = response?.requestUrl ?: ""
                    val responseCode: Int = response?.responseCode ?: 0
                    val isTimeout: Boolean = response?.isTimeout ?: false
                    val success: Boolean = response?.isSuccess ?: false

                    var errorMessage: String? = response?.errorMessage
                    if (errorMessage == null) {
                        errorMessage = ""
                    }
                    if (!url.isBlank()) {
                        // Latency in seconds, for example 1,250 ms becomes 1.25.
                        lastLatency = (System.currentTimeMillis() - requestStartTime) / 1000.0f
                    }
                    // A failure with a url saves the response code and timeout flag in the prefs
                    // file named prefName, then retries. A failure without one finishes and drops
                    // the event.
                    if (isTimeout || !success) {
                        LogUtil.v("cytazo", "failed to send event url = ${GlossomAdsUtils.decode(url)}, reason = $errorMessage")
                        if (!url.isBlank()) {
                            lastErrorReason = errorMessage
                            lastFailedEventId = getEventId()
                            lastFailedEventType = url
                            GlossomAdsPreferencesUtil.setInt(CytazoSdk.appContext, prefName, "response_code", responseCode)
                            GlossomAdsPreferencesUtil.setBoolean(CytazoSdk.appContext, prefName, "is_timeout", isTimeout)
                            scheduleRetry()
                            return
                        } else {
                            if (eventListener != null) {
                                val decUrl = GlossomAdsUtils.decode(url)
                                if (!decUrl.isNullOrBlank()) {
                                    eventListener?.onFinishEvent(decUrl, false, getUniqueId())
                                } else {
                                    LogUtil.v("cytazo", "send finish event failed. decoded url is null")
                                }
                            }
                            completeCurrentEvent()
                            return
                        }
                    }
                    // Successful sends update the counters reported in the next statistics
                    // payload.
                    if (!url.isBlank()) {
                        incrementCount++
                        lastEventId = getEventId()
                        lastEventType = url
                    }
                    if (eventListener != null) {
                        val decUrl = GlossomAdsUtils.decode(url)
                        if (!decUrl.isNullOrBlank()) {
                            eventListener?.onFinishEvent(decUrl, true, getUniqueId())
                        } else {
                            LogUtil.v("cytazo", "send finish event failed. decoded url is null")
                        }
                    }
                    LogUtil.v("cytazo", "send event url = ${GlossomAdsUtils.decode(url)}")
                    completeCurrentEvent()
                    return
                }
            }
        }
        return loadFinishListener
    }

    /**
     * When offline, the tracker goes idle without counting a retry, so the event is resent as is
     * once sendNextEvent runs again. nextRetryCount is the count before this failure.
     */
    protected open fun scheduleRetry() {

        if (!GlossomAdsUtils.isConnected(CytazoSdk.appContext)) {
            state = TrackerStat.IDLE
            return
        }
        state = TrackerStat.RUNNING

        val nextRetryCount = getRetryCount()
        incrementRetryCount()
        // Example with retryIntervalSec 10 and maxRetryCount 3: the first three failures see
        // counts 0, 1 and 2 and wait 0, 10 and 20 seconds. The fourth failure sees 3, raises
        // failedEventCount and ends the event.
        if (nextRetryCount == maxRetryCount) {
            if (!getUrl().isNullOrBlank()) {
                failedEventCount++
            }
        }
        if (nextRetryCount >= maxRetryCount) {
            // 最大リトライ回数に達したら送信を終了する
            if (eventListener != null) {
                val decUrl = GlossomAdsUtils.decode(getUrl())
                if (!decUrl.isNullOrBlank()) {
                    eventListener?.onFinishEvent(decUrl, false, getUniqueId())
                } else {
                    LogUtil.v("cytazo", "send finish event failed. decoded url is null")
                }
                // onMaxRetryCount is only reached when a listener is set, inside the same check as
                // onFinishEvent.
                eventListener?.onMaxRetryCount(getUrl(), getUniqueId(), nextRetryCount, getPramString(), getBodyCompression())
            }
            completeCurrentEvent()
            return
        }

        if (GlossomAdsUtils.isConnected(CytazoSdk.appContext)) {
            /* 次回リトライまでの遅延時間をリトライ回数に応じて延長 */
            val delayMsec = retryIntervalSec * nextRetryCount * 1000
            LogUtil.v("cytazo", "wait before retry event(${delayMsec / 1000} sec)")
            handler?.removeCallbacks(RetryTask)
            GlossomAdsHandlerUtils.postDelayed(handler, RetryTask, delayMsec.toLong())
        }
        return
    }

    /**
     * Removes the event and resets the saved response code to -1 and the timeout flag to false.
     * Unless paused, it then posts SendTask to continue draining the queue.
     */
    protected open fun completeCurrentEvent() {
        removeCurrentEvent()
        GlossomAdsPreferencesUtil.setInt(CytazoSdk.appContext, prefName, "response_code", -1)
        GlossomAdsPreferencesUtil.setBoolean(CytazoSdk.appContext, prefName, "is_timeout", false)
        if (state != TrackerStat.PAUSE) {
            state = TrackerStat.IDLE
            handler?.removeCallbacks(SendTask)
            handler?.post(SendTask)
        }
    }

    /** The prefs file the last response of a retried event is kept in. */
    val eventName: String
        get() = prefName

    /**
     * Calls performSend directly, skipping the state, connectivity and throttle checks in
     * sendNextEvent.
     */
    fun onRetryRequested() {
        performSend()
    }

    /**
     * Removes by object from the main queue, then clears currentEvent so the next peek takes the
     * new head.
     */
    private fun removeCurrentEvent() {
        val event = currentEvent
        if (event != null) eventQueue?.remove(event)
        currentEvent = null
    }

    /**
     * The count is stored as a string in the current event's JSON object.
     */
    protected open fun incrementRetryCount() {
        val retryCount = getRetryCount() + 1
        currentEvent?.put(KEY_RETRY_COUNT, retryCount.toString())
    }

    /**
     * Missing key or no current event gives 0; a non-numeric stored value makes toInt throw
     * NumberFormatException, which is not caught here.
     */
    fun getRetryCount(): Int {
        val retryCount = currentEvent?.optString(KEY_RETRY_COUNT, "0") ?: "0"
        return retryCount.toInt()
    }

    /**
     * The getters return null when no event is current and "" when the key is absent.
     */
    protected fun getUrl(): String? {
        return currentEvent?.optString(KEY_URL, "")
    }

    protected fun getPramString(): String? {
        return currentEvent?.optString(KEY_PRAM_STRING, "")
    }

    fun getEncodedUrl(): String? {
        return getUrl()
    }

    fun getCurrentUniqueId(): String? {
        return getUniqueId()
    }

    protected fun getUniqueId(): String? {
        return currentEvent?.optString(KEY_UNIQUE_ID, "")
    }

    /**
     * A blank or unparsable value falls back to 0.
     */
    protected fun getBodyCompression(): Int {
        return try {
            val bodyCompression = currentEvent?.optString(KEY_BODY_COMPRESSION, "0") ?: "0"
            if (bodyCompression.isBlank()) {
                0
            } else {
                bodyCompression.toInt()
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Exceptions from either clear are swallowed.
     */
    protected fun clearAllQueues() {
        try {
            clearEventQueue()
            clearWaitRooms()
        } catch (e: Exception) {
        }
    }

    private fun clearEventQueue() {
        eventQueue?.clear()
    }

    private fun clearWaitRooms() {
        for (item in waitRooms) {
            item.clear()
        }
        waitRooms.clear()
    }

    /**
     * Strictly greater, so a queue of exactly EVENT_MAX_QUEUEING_SIZE is within limit.
     */
    protected fun isQueueOverLimit(queue: GlossomAdsFileBasedQueue): Boolean {
        return queue.size > EVENT_MAX_QUEUEING_SIZE
    }

    /**
     * File length in KB is compared with the MB limit times 1024. Example: a 1.0 MB limit is 1024
     * KB, and 1,100,000 bytes is about 1074 KB, which is too large. A missing file never counts.
     */
    protected fun isFileTooLarge(queue: GlossomAdsFileBasedQueue): Boolean {
        val file = File(queue.getFilePath())
        val size = (file.length() / 1024.0)  // KB

        return if (!file.exists()) false else size > EVENT_MAX_FILE_SIZE * 1024.0
    }

    fun saveQueue(queue: GlossomAdsFileBasedQueue?) {
        trimQueue(queue)
    }

    /**
     * Example: 100 items at 30% keep 30 and move 70. The 30 oldest go to a temporary list, the
     * next 70 go into a new backup queue added to waitRooms, and the 30 are appended back. Any
     * exception stops the trim silently.
     */
    protected fun trimQueue(queue: GlossomAdsFileBasedQueue?) {
        try {
            if (queue == null || (!isQueueOverLimit(queue) && !isFileTooLarge(queue))) return
            if (remainQueuePercentage <= 0) {
                queue.clear()
                return
            }

            val total = queue.size
            val retention = ((total * remainQueuePercentage) / 100.0f).toInt()
            val removeCount = total - retention

            // もし退避するイベント数が0以下の場合はトリムせず終了
            if (removeCount <= 0 || retention <= 0) return

            val movedItems = mutableListOf<JSONObject>()

            // 古いデータを一時リストへ
            repeat(retention) {
                queue.poll().let { if (it != null) movedItems.add(it) }
            }

            // トリム対象を退避し、退避後は除去する
            val trimmedQueue = createTrimmedQueue()
            // The next removeCount items move into a new backup queue, which becomes a wait room.
            repeat(removeCount) {
                queue.poll()?.let(trimmedQueue::add)
            }

            waitRooms.add(trimmedQueue)

            // 残すものを戻す
            for (item in movedItems) {
                queue.add(item)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Its restore listener does nothing, so these queues never count toward restoredQueueCount. If
     * getInstance returns null, the !! throws, and trimQueue catches that.
     */
    private fun createTrimmedQueue(): GlossomAdsFileBasedQueue {
        val queueName = "$eventBackupQueueName${System.currentTimeMillis()}"
        return GlossomAdsFileBasedQueue.getInstance(queueName, CytazoSdk.appContext, handler, object : GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener {
            override fun onComplete() {
            }
        })!!
    }

    /**
     * Lets subclasses set PAUSE, which blocks sendNextEvent and keeps completeCurrentEvent from
     * scheduling the next send.
     */
    protected fun setState(trackerStat: TrackerStat) {
        state = trackerStat
    }

    open fun clearEventData() {
        try {
            clearAllQueues()
        } catch (e: Exception) {
        }
    }

    fun setGlossomAdsEventListener(listener: GlossomAdsEventListener?) {
        eventListener = listener
    }

    /**
     * Keys used inside each queued event's JSON object.
     */
    companion object {
        const val KEY_URL = "url"
        const val KEY_PRAM_STRING = "pramString"
        const val KEY_UNIQUE_ID = "uniqueId"
        const val KEY_RETRY_COUNT = "retryCount"
        const val KEY_BODY_COMPRESSION = "bodyCompression"
    }
}
