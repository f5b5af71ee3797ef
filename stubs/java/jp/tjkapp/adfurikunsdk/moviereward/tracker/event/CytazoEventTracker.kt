// Stand-in for the ad mediation SDK's CytazoEventTracker (not served), in Kotlin because its callers use
// Kotlin's named and default arguments: builds each SDK event as JSON and hands it to the event tracker
// (GlossomAdsEventTracker), which queues and posts it to the ad server. The ad server is the setting
// "cytazo.server" (this machine); without it events have no URL and are dropped.
package jp.tjkapp.adfurikunsdk.moviereward.tracker.event

import java.util.UUID

import jp.tjkapp.adfurikunsdk.moviereward.AdInfoDetail
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoEvent
import jp.tjkapp.adfurikunsdk.moviereward.BaseMediatorCommon
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.EventErrorInfo
import jp.tjkapp.adfurikunsdk.moviereward.GetInfo

import org.json.JSONArray
import org.json.JSONObject

object CytazoEventTracker {
    @JvmField
    var mLatestMediator: BaseMediatorCommon? = null

    private val initTimes = HashMap<String, Long>()
    private val getInfoTimes = HashMap<String, Long>()
    private val eventTimes = HashMap<String, Long>()

    private val eventTracker: GlossomAdsEventTracker by lazy { GlossomAdsEventTracker() }

    @JvmStatic
    fun eventUrl(): String? = System.getProperty("cytazo.server")?.let { "$it/event" }

    private fun send(type: String, getInfo: GetInfo?, appId: String?, adNetworkKey: String?, message: String?, eventInfo: JSONArray?): Boolean {
        val url = getInfo?.adInfo?.adInfoEventMap?.get(type)?.takeIf { it.isValid() == 1 }?.url ?: eventUrl()
        val event = JSONObject()
            .put("type", type)
            .put("app_id", appId ?: getInfo?.appId ?: "")
            .put("time", System.currentTimeMillis() / 1000)
        getInfo?.sessionId?.let { event.put("session_id", it) }
        getInfo?.loadId?.let { event.put("load_id", it) }
        adNetworkKey?.let {
            event.put("adnetwork_key", it)
            eventTimes["$type:$it"] = System.currentTimeMillis()
        }
        message?.let { event.put("message", it) }
        event.put("ext", JSONObject().put("information", eventInfo ?: JSONArray()))
        eventTracker.sendEvent(url, JSONObject().put("id", UUID.randomUUID().toString()).put("event", event))
        return true
    }

    /** When an event of this type was last sent for the ad network (0 for never). */
    fun getEventTime(eventType: AdInfoEvent.EventType, adInfoDetail: AdInfoDetail): Long =
        eventTimes["${eventType.key}:${adInfoDetail.adNetworkKey}"] ?: 0L

    /** The fields every event of a placement carries. */
    fun createCommonInfo(
        appId: String?, alternate: String?, sessionId: String?, infoId: String?, chainId: String?,
        loadId: String?, adNetworkKey: String?, serverTime: Long, adType: Int, type: String,
        userAgent: String?, trackingIdInfo: Map<String, String>?
    ): JSONObject {
        val info = JSONObject()
            .put("app_id", appId ?: "")
            .put("alternate", alternate ?: "")
            .put("session_id", sessionId ?: "")
            .put("info_id", infoId ?: "")
            .put("chain_id", chainId ?: "")
            .put("server_time", serverTime)
            .put("ad_type", adType)
            .put("type", type)
            .put("time", System.currentTimeMillis() / 1000)
        loadId?.let { info.put("load_id", it) }
        adNetworkKey?.let { info.put("adnetwork_key", it) }
        userAgent?.let { info.put("user_agent", it) }
        trackingIdInfo?.let { info.put("tracking_id", JSONObject(it)) }
        return info
    }

    fun sendPlayedPointInfo(appId: String, eventUrl: String, eventBody: String, bodyCompression: Int) {
        eventTracker.sendEvent(eventUrl, eventBody, null, bodyCompression)
    }

    fun clearEventData() {
        eventTracker.clearEventData()
    }

    fun getCurrentEventLevel(): Int = 0

    fun sendSevereError(
        mediator: BaseMediatorCommon? = null,
        message: String? = null,
        adNetworkKey: String? = null,
        appId: String? = null,
        detail: String? = null,
        eventInfo: JSONArray? = null,
        info: GetInfo? = null,
        errMsg: String? = null
    ): Boolean = send(AdInfoEvent.EventType.SEVERE.key, info ?: mediator?.mGetInfo, appId, adNetworkKey, message ?: errMsg ?: detail, eventInfo)

    fun sendApplicationLog(mediator: BaseMediatorCommon?, adNetworkKey: String?, eventInfo: JSONArray, appId: String?, addTime: Long?): Boolean =
        send(AdInfoEvent.EventType.INFO.key, mediator?.mGetInfo, appId, adNetworkKey, null, eventInfo)

    fun sendApplicationLog(eventInfo: JSONArray, appId: String?, addTime: Long?): Boolean =
        send(AdInfoEvent.EventType.INFO.key, null, appId, null, null, eventInfo)

    fun sendInfo(mediator: BaseMediatorCommon?, name: String, content: JSONArray, adNetworkKey: String?) {
        send(AdInfoEvent.EventType.INFO.key, mediator?.mGetInfo, null, adNetworkKey, name, content)
    }

    fun sendRTBInfoWinApiSuccess(getInfo: GetInfo?, adNetworkKey: String?, responseTime: Long) {
        send(AdInfoEvent.EventType.INFO.key, getInfo, getInfo?.appId, adNetworkKey, "rtb_win_api",
            info("result" to "OK", "response_time" to responseTime))
    }

    fun sendRTBInfoWinApiFail(getInfo: GetInfo?, adNetworkKey: String?, responseTime: Long, error: EventErrorInfo) {
        send(AdInfoEvent.EventType.INFO.key, getInfo, getInfo?.appId, adNetworkKey, "rtb_win_api",
            info("result" to "NG", "response_time" to responseTime, "error_code" to error.code, "fail_reason" to error.message))
    }

    private val tokenRequestTimes = HashMap<String, Long>()
    private val tokenResponseTimes = HashMap<String, Long>()

    fun setRequestTokenTime(appId: String?) {
        appId?.let { tokenRequestTimes[it] = System.currentTimeMillis() }
    }

    fun setResponseTokenTime(appId: String?) {
        appId?.let { tokenResponseTimes[it] = System.currentTimeMillis() }
    }

    fun sendRTBInfoFetchTokenSuccess(getInfo: GetInfo?, adNetworkKey: String?, elapsedTime: Long) {
        send(AdInfoEvent.EventType.INFO.key, getInfo, getInfo?.appId, adNetworkKey, "rtb_fetch_token",
            info("result" to "OK", "elapsed_time" to elapsedTime))
    }

    fun sendRTBInfoFetchTokenFail(getInfo: GetInfo?, adNetworkKey: String?, elapsedTime: Long, error: EventErrorInfo) {
        send(AdInfoEvent.EventType.INFO.key, getInfo, getInfo?.appId, adNetworkKey, "rtb_fetch_token",
            info("result" to "NG", "elapsed_time" to elapsedTime, "error_code" to error.code, "fail_reason" to error.message))
    }

    fun sendDebugLog(getInfo: GetInfo, log: String) {
        send(AdInfoEvent.EventType.DEBUG.key, getInfo, null, null, log, null)
    }

    fun validateAppIdAndSendIfSevere(appId: String?): Boolean {
        if (CytazoSdk.validateAppId(appId)) {
            return true
        }
        sendSevereError(message = "invalid app id", appId = appId)
        return false
    }

    fun setInitTime(appId: String?) {
        appId?.let { initTimes[it] = System.currentTimeMillis() }
    }

    fun setResponseGetinfoTime(appId: String?) {
        appId?.let { getInfoTimes[it] = System.currentTimeMillis() }
    }

    fun sendAppInit(mediator: BaseMediatorCommon?, getInfo: GetInfo?) {
        val info = JSONArray()
        val appId = getInfo?.appId
        val init = appId?.let { initTimes[it] }
        val response = appId?.let { getInfoTimes[it] }
        if (init != null && response != null) {
            info.put(JSONObject().put("key", "getinfo_time").put("value", (response - init).toString()))
        }
        send(AdInfoEvent.EventType.APP_INIT.key, getInfo, appId, null, null, info)
    }

    fun sendAdLoad(mediator: BaseMediatorCommon?, getInfo: GetInfo?) {
        send(AdInfoEvent.EventType.AD_LOAD.key, getInfo, getInfo?.appId, null, null, null)
    }

    fun sendAdRender(mediator: BaseMediatorCommon?, adNetworkKey: String?, renderTag: String?) {
        send(AdInfoEvent.EventType.INFO.key, mediator?.mGetInfo, null, adNetworkKey, "ad_render", info("render_tag" to renderTag))
    }

    fun sendAdFill(mediator: BaseMediatorCommon?) {
        sendAdFill(mediator?.mGetInfo)
    }

    fun sendAdNoFill(mediator: BaseMediatorCommon?, elapsedTime: Long) {
        send(AdInfoEvent.EventType.AD_NOFILL.key, mediator?.mGetInfo, null, null, null, info("elapsed_time" to elapsedTime))
    }

    fun sendVideoImpression(mediator: BaseMediatorCommon?, adNetworkKey: String?, customParams: Map<String, String>?,
                            getInfo: GetInfo?, lookupId: String?, trackingId: Map<String, String>?) {
        send(AdInfoEvent.EventType.VIDEO_IMPRESSION.key, getInfo ?: mediator?.mGetInfo, null, adNetworkKey, null,
            info("custom_params" to customParams?.let { JSONObject(it) }, "lookup_id" to lookupId,
                "tracking_id" to trackingId?.let { JSONObject(it) }))
    }

    fun sendVideoFinish(mediator: BaseMediatorCommon?, adNetworkKey: String?, customParams: Map<String, String>?,
                        getInfo: GetInfo?, lookupId: String?, trackingId: Map<String, String>?) {
        send(AdInfoEvent.EventType.VIDEO_FINISH.key, getInfo ?: mediator?.mGetInfo, null, adNetworkKey, null,
            info("custom_params" to customParams?.let { JSONObject(it) }, "lookup_id" to lookupId,
                "tracking_id" to trackingId?.let { JSONObject(it) }))
    }

    fun sendVideoClose(mediator: BaseMediatorCommon?, adNetworkKey: String?, customParams: Map<String, String>?,
                       getInfo: GetInfo?, lookupId: String?, closeReason: Boolean, trackingId: Map<String, String>?) {
        send(AdInfoEvent.EventType.VIDEO_CLOSE.key, getInfo ?: mediator?.mGetInfo, null, adNetworkKey, null,
            info("custom_params" to customParams?.let { JSONObject(it) }, "lookup_id" to lookupId,
                "close_reason" to closeReason, "tracking_id" to trackingId?.let { JSONObject(it) }))
    }

    fun sendCallbackError(mediator: BaseMediatorCommon?, adNetworkKey: String?, message: String?) {
        send(AdInfoEvent.EventType.INFO.key, mediator?.mGetInfo, null, adNetworkKey, "callback_error", info("message" to message))
    }

    private fun info(vararg pairs: Pair<String, Any?>): JSONArray {
        val info = JSONArray()
        for ((key, value) in pairs) {
            value?.let { info.put(JSONObject().put("key", key).put("value", it.toString())) }
        }
        return info
    }

    fun sendAdLookup(mAdNetworkKey: String?, getInfo: GetInfo?) {
        send(AdInfoEvent.EventType.AD_LOOKUP.key, getInfo, getInfo?.appId, mAdNetworkKey, null, null)
    }

    fun sendAdReady(mAdNetworkKey: String?, retryCount: Int, loadingTime: Long, getInfo: GetInfo?) {
        send(AdInfoEvent.EventType.AD_READY.key, getInfo, getInfo?.appId, mAdNetworkKey, null,
            info("retry_count" to retryCount, "loading_time" to loadingTime))
    }

    fun sendAdFill(getInfo: GetInfo?) {
        send(AdInfoEvent.EventType.AD_FILL.key, getInfo, getInfo?.appId, null, null, null)
    }

    fun sendVideoImpression(mAdNetworkKey: String?, mCustomParam: Map<String, String>?, getInfo: GetInfo?) {
        send(AdInfoEvent.EventType.VIDEO_IMPRESSION.key, getInfo, getInfo?.appId, mAdNetworkKey, null,
            info("custom_params" to mCustomParam?.let { JSONObject(it) }))
    }

    fun sendVideoError(mAdNetworkKey: String?, errorInfo: EventErrorInfo, getInfo: GetInfo?, uuid: String?) {
        send(AdInfoEvent.EventType.VIDEO_ERROR.key, getInfo, getInfo?.appId, mAdNetworkKey, errorInfo.message,
            info("error_type" to errorInfo.type, "error_code" to errorInfo.code, "lookup_id" to uuid))
    }

    fun sendVideoClose(mAdNetworkKey: String?, mCustomParam: Map<String, String>?, getInfo: GetInfo?, uuid: String?) {
        send(AdInfoEvent.EventType.VIDEO_CLOSE.key, getInfo, getInfo?.appId, mAdNetworkKey, null,
            info("custom_params" to mCustomParam?.let { JSONObject(it) }, "lookup_id" to uuid))
    }
}
