/*
 * Records a timeline of "played point" entries for the current ad and keeps it as a pending event
 * in preferences, to be sent later. setupPlayedPointInfo enables recording when the ad info allows
 * it, builds the request and common event info, records start_time and starts a fixed-rate timer
 * that adds played_point entries. setForeground and setBackground restart or stop that timer for
 * the captured activity and add their own entries. Each entry rewrites the whole cached request.
 * sendPlayedPoint reads that cache, adds a computed foreground duration, sends it, then clears the
 * cache and all singleton state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Timer
import java.util.TimerTask

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

import org.json.JSONArray
import org.json.JSONObject

internal object CytazoPlayedPoint {

    private var playedPointEnabled = false

    /**
     * Carries app_id, event_url and body_compression; each save adds or replaces event_body with
     * the current serialized common info.
     */
    private var playedPointRequest: JSONObject? = null
    private var commonEventInfo: JSONObject? = null
    /**
     * Grows by one entry per save and is never trimmed until reset; index 0 is always the
     * start_time entry.
     */
    private var informationArray: JSONArray? = null
    private var playedPointIndex = -1
    private var activityName: String? = null
    private var adNetworkKey: String = ""

    /**
     * Keeps the mediator so that startPlayedPointTask can read the interval again when the task
     * restarts after a background stop.
     */
    private var mediator: BaseMediatorCommon? = null
    private var playedPointTimer: Timer? = null

    fun setupPlayedPointInfo(
        appId: String,
        adNetworkKey: String,
        med: BaseMediatorCommon?
    ) {

        val playedPointInterval = med?.mGetInfo?.adInfo?.playedPointInterval ?: 0L
        val adInfoEvent = med?.mGetInfo?.adInfo?.adInfoEventMap?.get(AdInfoEvent.EventType.INFO.key)
        var isValid = 0
        var eventUrl = ""
        adInfoEvent?.let {
            isValid = it.isValid()
            eventUrl = it.url
        }

        // All three are required. For example, an interval of 0, a blank URL or isValid 0 leaves
        // recording disabled and no timer starts.
        if (playedPointInterval > 0L && eventUrl.isNotBlank() && isValid == 1) {
            playedPointEnabled = true
            playedPointRequest = JSONObject().apply {
                put("app_id", appId)
                put("event_url", eventUrl)
                val bodyCompression = med?.mGetInfo?.adInfo?.eventBodyCompression ?: 0
                put("body_compression", bodyCompression)
            }

            // If mGetInfo or adInfo is null here, recording stays enabled but commonEventInfo is
            // never set, so every save returns early and no timer starts.
            med?.mGetInfo?.let { getInfo ->
                getInfo.adInfo?.let { adInfo ->
                    mediator = med
                    this.adNetworkKey = adNetworkKey

                    activityName = CytazoSdk.getCurrentActivityName()
                    commonEventInfo = CytazoEventTracker.createCommonInfo(
                        getInfo.appId,
                        adInfo.alternate,
                        getInfo.sessionId,
                        adInfo.infoId,
                        adInfo.chainId,
                        null,
                        null,
                        adInfo.serverTime,
                        getInfo.adInfo?.bannerKind ?: getInfo.adType,
                        AdInfoEvent.EventType.INFO.key,
                        getInfo.mUserAgent,
                        getInfo.trackingIdInfo
                    )

                    informationArray = JSONArray()
                    val obj = JSONObject().put("key", "start_time")
                        .put("value", Util.getUNIXTime().toString())
                    // Must be the first entry, because addForegroundTime reads index 0 as the
                    // start time.
                    savePlayedPointInfo(obj)

                    startPlayedPointTask()
                }
            }
        }
    }

    /**
     * Synchronized because the timer thread calls this while lifecycle callbacks can call it and
     * resetPlayedPoint from other threads.
     */
    @Synchronized
    fun savePlayedPointInfo(playedPointInfoObject: JSONObject) {
        if (playedPointEnabled && Util.isSendEventLevel("played_point")) {
            val request = playedPointRequest ?: return
            val comInfo = commonEventInfo ?: return

            val playedPointEvent = JSONObject()
            playedPointEvent.put("type", AdInfoEvent.EventType.INFO.key)
            val playedPointEx = JSONObject()
            playedPointEx.put("information_type", "played_point")
            playedPointEx.put("adnetwork_key", adNetworkKey)

            // The array is changed in place, so each call serializes the full history collected so
            // far, not just the new entry.
            val parameters = informationArray?.apply {
                put(playedPointInfoObject)
            }
            parameters?.let {
                playedPointEx.put("information", it)
            }

            playedPointEvent.put("ext", playedPointEx)
            // The same commonEventInfo object is reused, so its "event" key is replaced on every
            // save.
            comInfo.put("event", playedPointEvent)
            request.put("event_body", comInfo.toString())

            // Overwrites the previous cache, so preferences hold only the latest full snapshot.
            val cache = request.toString()
            savePlayedPointCache(cache)
        }
    }

    fun startPlayedPointTask() {
        try {
            val interval = mediator?.mGetInfo?.adInfo?.playedPointInterval ?: 0L
            // The null check keeps to a single timer; stopPlayedPointTask nulls the field because
            // a cancelled Timer cannot schedule again.
            if (interval > 0L && playedPointEnabled && playedPointTimer == null) {
                if (playedPointTimer == null) {
                    playedPointTimer = Timer()
                }
                // The first run comes one interval after scheduling and then every interval in
                // milliseconds, on the Timer's own background thread.
                playedPointTimer?.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        try {
                            val obj = JSONObject().put("key", "played_point")
                                .put("value", Util.getUNIXTime().toString())
                            savePlayedPointInfo(obj)
                        } catch (e: Exception) {
                        }
                    }
                }, interval, interval)
            }
        } catch (e: Exception) {

        }
    }

    fun stopPlayedPointTask() {
        try {
            playedPointTimer?.cancel()
            playedPointTimer = null
        } catch (e: Exception) {

        }
    }

    /**
     * Only the activity captured at setup counts; events from other activities are ignored.
     */
    fun setForeground(className: String?) {
        activityName?.let {
            if (it == className) {
                if (playedPointEnabled) {
                    startPlayedPointTask()
                    val obj =
                        JSONObject().put("key", "foreground")
                            .put("value", Util.getUNIXTime().toString())
                    savePlayedPointInfo(obj)
                }
            }
        }
    }

    /**
     * Stopping the timer first means no played_point entries are recorded while that activity is
     * in the background.
     */
    fun setBackground(className: String?) {
        activityName?.let {
            if (it == className) {
                if (playedPointEnabled) {
                    stopPlayedPointTask()
                    val obj =
                        JSONObject().put("key", "background")
                            .put("value", Util.getUNIXTime().toString())
                    savePlayedPointInfo(obj)
                }
            }
        }
    }

    /**
     * The cache is cleared and all state reset even when the send level blocks sending or the
     * cache fails to parse, so pending data is dropped rather than retried.
     */
    fun sendPlayedPoint(setBackground: Boolean = true) {
        if (Util.isSendEventLevel("played_point")) {
            val cache =
                try {
                    GlossomAdsPreferencesUtil.getString(
                        CytazoSdk.getFilePreferences(),
                        "adf_played_point_cache",
                        ""
                    ) ?: ""
                } catch (e: Exception) {
                    ""
                }

            try {
                if (cache.isNotBlank()) {
                    val jsonObject = JSONObject(cache)
                    val appId = jsonObject.optString("app_id", "")
                    val eventUrl = jsonObject.optString("event_url", "")
                    val eventBody = addForegroundTime(
                        jsonObject.optString("event_body", ""),
                        setBackground
                    )
                    val bodyCompression = jsonObject.optInt("body_compression", 0)
                    // If any of the three is blank nothing is sent, but the cache is still cleared
                    // below.
                    if (appId.isNotBlank() && eventUrl.isNotBlank() && eventBody.isNotBlank()) {
                        CytazoEventTracker.sendPlayedPointInfo(
                            appId,
                            eventUrl,
                            eventBody,
                            bodyCompression
                        )
                    }
                }
            } catch (e: Exception) {

            }
        }
        savePlayedPointCache("")
        resetPlayedPoint()
    }

    /**
     * Appends the elapsed time since start_time as a foreground entry when setBackground is true.
     * For example, with start_time "1000" and now 1600, it adds {key: foreground, value: "600"}.
     * On a parse error or an empty array, the body comes back unchanged.
     */
    private fun addForegroundTime(eventBody: String, setBackground: Boolean): String {
        if (setBackground) {
            try {
                val bodyObj = JSONObject(eventBody)
                val eventObj = bodyObj.optJSONObject("event")
                if (eventObj != null) {
                    val extObj = eventObj.optJSONObject("ext")
                    if (extObj != null) {
                        val informationArray = extObj.optJSONArray("information")
                        if (informationArray != null && informationArray.length() > 0) {
                            val now = Util.getUNIXTime()
                            val startTime =
                                informationArray.optJSONObject(0)?.optInt("value") ?: now
                            val diff = now - startTime
                            val foregroundObj =
                                JSONObject().put("key", "foreground").put("value", diff.toString())
                            informationArray.put(foregroundObj)
                            return bodyObj.toString()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return eventBody
    }

    /**
     * Returns the singleton to its disabled state, ready for the next setupPlayedPointInfo call.
     */
    @Synchronized
    fun resetPlayedPoint() {
        adNetworkKey = ""
        mediator = null
        playedPointEnabled = false
        playedPointIndex = -1
        playedPointRequest = null
        commonEventInfo = null
        informationArray = null
        activityName = null
        stopPlayedPointTask()
    }

    /**
     * Writing an empty string marks the cache as having nothing pending, because sendPlayedPoint
     * skips a blank cache.
     */
    fun savePlayedPointCache(info: String) {
        try {
            GlossomAdsPreferencesUtil.setString(
                CytazoSdk.getFilePreferences(),
                "adf_played_point_cache",
                info
            )
        } catch (e: Exception) {

        }
    }
}
