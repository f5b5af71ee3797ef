/*
 * Shared real-time-bidding behaviour for ad-network workers, keyed by the adNetworkKey given to
 * the constructor. initWorker reads the content id and parsed RtbContent from extras and registers
 * a cache entry with the mediator. preload then rejects repeat and expired requests before handing
 * loading to the UI thread or a new thread. The playback callbacks mark the worker as played, fire
 * the impression beacon through sendRtbEvent and persist the played content id. contentId and
 * rtbContent are only filled by initWorker, so it must run before preload, isExpired, sendRtbEvent
 * or startPlaying give meaningful results.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbContent
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbErrorType
import jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon.CytazoRTBBeaconTracker
import org.json.JSONArray
import org.json.JSONObject

abstract class AdNetworkWorker_RtbBase (
    private val adNetworkKey: String
) : AdNetworkWorker() {
    companion object {
        const val KEY_CONTENT_ID = "content_id"
        const val KEY_CONTENT = "content"
    }

    /**
     * Set only after a load has been dispatched, so any later preload call takes the early-return
     * branch and never starts a second load.
     */
    private var preloadRequested = false
    protected var hasPlayed = false
    protected var contentId = ""

    var infoId = ""
        private set
    var rtbContent: RtbContent? = null

    override fun initWorker() {
        contentId = extras?.getString(KEY_CONTENT_ID) ?: ""
        infoId = mediator?.mGetInfo?.adInfo?.infoId ?: ""
        try {
            // A parse exception is swallowed, and rtbContent keeps its prior value, which is null
            // on a first init.
            rtbContent = RtbContent.getRtbContent(extras?.getString(KEY_CONTENT))
        } catch (ignored: Exception) {
        }

        mAdInfoDetail?.let { detail ->
            val bunds = detail.convertParamToBundle()
            val adInfoHint = detail.hint
            val content = RtbContent.getRtbContent(bunds.getString(KEY_CONTENT))
            val timestamp = System.currentTimeMillis()
            // Missing content yields expiredAt 0 and an empty beaconExpired for the cache entry.
            val expiredAt = content?.expiredAt ?: 0
            val beaconExpired = content?.beaconExpired ?: ""
            mediator?.let {
                it.updateRTBCache(adInfoHint, adNetworkKey, timestamp, expiredAt, RtbCacheCallback(it, this, beaconExpired))
            }
        }

        CytazoRTBBeaconTracker.init()
    }

    final override fun preload() {
        super.preload()
        if (preloadRequested) {
            if (isPrepared) {
                CytazoSdk.getMainThreadHandler()?.post(RtbWorkerRunnable(this, 0))
            } else {
                val errRtb = AdNetworkError(adNetworkKey, RtbErrorType.ALREADY_LOADED.code, RtbErrorType.ALREADY_LOADED.message)
                CytazoSdk.getMainThreadHandler()?.post(RtbErrorRunnable(this, errRtb, 0))
            }
            return
        }

        // The expired branch returns without setting preloadRequested, so a later preload repeats
        // this check instead of being treated as a duplicate.
        if (isExpired()) {
            LogUtil.d("cytazo", convertIDString() + ": try onPreloadAdRtb: ad is expired")
            val errRtb = AdNetworkError(adNetworkKey, RtbErrorType.CONTENT_EXPIRED.code, RtbErrorType.CONTENT_EXPIRED.message)
            CytazoSdk.getMainThreadHandler()?.post(RtbErrorRunnable(this, errRtb, 1))
            return
        }

        // Only AdNetworkWorker_Rtb instances load on the activity's UI thread. Every other
        // subclass loads on a freshly started thread.
        if (this is AdNetworkWorker_Rtb) {
            // Rtb workers preload on the UI thread
            CytazoSdk.getCurrentActivity()?.runOnUiThread(RtbWorkerRunnable(this, 1))
            preloadRequested = true
            return
        }

        val thread = Thread(RtbWorkerRunnable(this, 2))
        thread.start()
        preloadRequested = true
        return
    }

    /**
     * expiredAt is compared in whole seconds, and a value of zero or less means the content never
     * expires. For example, expiredAt 1000 with the clock at 1001000 ms gives 1001 s, so the
     * content is expired. Null content counts as not expired.
     */
    fun isExpired(): Boolean {
        val content = rtbContent
        if (content != null) {
            if (content.expiredAt <= 0) {
                return false
            }
            if (content.expiredAt < (System.currentTimeMillis() / 1000).toInt()) {
                return true
            }
        }
        return false
    }

    /**
     * Nothing is sent until initWorker has produced an rtbContent.
     */
    fun sendRtbEvent(beaconUrl: String) {
        if (rtbContent == null) {
            return
        }

        val jsonParam = JSONObject()
        // The alternate app id wins when it is non-blank. Both raw ids are still sent separately.
        jsonParam.put("app_id", if (alternateAppId.isBlank()) appId else alternateAppId)
        jsonParam.put("alternate_app_id", alternateAppId)
        jsonParam.put("original_app_id", appId)
        jsonParam.put("adnetwork_key", adNetworkKey)
        jsonParam.put("user_ad_id", mUserAdId)

        // Each custom parameter becomes a {key, value} object in an array, in the map's iteration
        // order.
        if (!customParams.isNullOrEmpty()) {
            val jsonCustomParams = JSONArray()
            for (entry in customParams!!.entries) {
                val params = JSONObject()
                params.put("key", entry.key)
                params.put("value", entry.value)
                jsonCustomParams.put(params)
            }
            jsonParam.put("custom_params", jsonCustomParams)
        }

        val sdkTimestamp = System.currentTimeMillis()
        // The same clock reading is sent twice, e.g. 5250 ms gives sdk_time 5 and sdk_time_ms
        // 5250. The millisecond value is also the one that feeds the digest.
        jsonParam.put("sdk_time", sdkTimestamp / 1000)
        jsonParam.put("sdk_time_ms", sdkTimestamp)
        jsonParam.put("info_id", mediator?.mGetInfo?.adInfo?.infoId ?: "")
        jsonParam.put("chain_id", mediator?.mGetInfo?.adInfo?.chainId ?: "")
        jsonParam.put("session_id", mediator?.mGetInfo?.sessionId ?: "")
        jsonParam.put("load_id", mediator?.mGetInfo?.loadId ?: "")

        // digest = SHA-256(timestamp + content id + shared secret)
        val digestBuilder = StringBuilder()
        digestBuilder.append(sdkTimestamp).append(contentId).append("DIGEST_SECRET_PLACEHOLDER")
        jsonParam.put("digest", GlossomAdsUtils.convertToSHA256(digestBuilder.toString()))
        jsonParam.put("digest_ver", "1.0.0")
        jsonParam.put("content_id", contentId)
        jsonParam.put("device_id", CytazoSdk.getAdvertisingIdByLimitAdTracking())
        jsonParam.put("geo", CytazoSdk.getDeviceInfo()?.country)
        jsonParam.put("lmt", if (CytazoSdk.getLimitAdTracking()) 1 else 0)
        jsonParam.put("dnt", if (CytazoSdk.getLimitAdTracking()) 1 else 0)
        jsonParam.put("ua", userAgent)
        jsonParam.put("locale", Util.currentCountryCode)
        jsonParam.put("adf_tracking_id", FileUtil.getAdfTrackingId())

        // The hint object is attached only when the mediator has a weighted waterfall impression,
        // an RTB cache entry, or both.
        var jsonHint:JSONObject? = null
        val wfImp = mediator?.weightedWFImpression
        if (wfImp != null) {
            jsonHint = JSONObject()
            val jsonWFImp = JSONObject()
            jsonWFImp.put("hint", wfImp.hint)
            jsonWFImp.put("adnetwork_key", wfImp.adnetworkKey)
            jsonWFImp.put("timestamp", wfImp.timestamp)
            jsonHint.put("wf_imp", jsonWFImp)
        }

        val rtbCache = mediator?.getRTBCache()
        if (rtbCache != null) {
            if (jsonHint == null) {
                jsonHint = JSONObject()
            }

            val jsonRtbCache = JSONObject()
            jsonRtbCache.put("hint", rtbCache.hint)
            jsonRtbCache.put("adnetwork_key", rtbCache.adNetworkKey)
            jsonRtbCache.put("timestamp", rtbCache.timestamp)
            jsonHint.put("rtb_cache", jsonRtbCache)
        }

        if (jsonHint != null) {
            jsonParam.put("hint", jsonHint)
        }

        CytazoRTBBeaconTracker.sendEvent(beaconUrl, appId, jsonParam.toString())
    }

    final override fun notifyLoadFail(adNetworkError: AdNetworkError) {
        // The refresh reason is recorded on the mediator before the failure is passed to the base
        // class.
        mediator?.addRefreshReason(BaseMediatorCommon.RefreshReason.RTB_LOAD_FAILED)
        super.notifyLoadFail(adNetworkError)
    }

    open fun startPlaying() {
        hasPlayed = true
        notifyStartPlaying()
        // The impression beacon is skipped when its URL is null or blank. Playback is still
        // notified, and the content id is still saved.
        rtbContent?.let { content ->
            val url : String? = content.beaconImpression
            if (!url.isNullOrBlank()) {
                sendRtbEvent(url)
            }
        }

        // Persists this content id under appId once playback starts, whether or not a beacon was
        // sent.
        FileUtil.saveRTBAdPlayedContentId(appId, contentId)
    }

    open fun adClose() {
        // Listeners are notified of the close before afterAdClose runs.
        notifyAdClose()
        afterAdClose()
    }

    open fun finishPlaying() {
        notifyFinishPlaying()
    }

    open fun failedPlaying(errorCode: Int=0, errorMessage: String="") {
        // A failed play also sets hasPlayed, so it counts as played for subclasses that read the
        // flag.
        hasPlayed = true
        notifyPlayFail(errorCode, errorMessage, 200, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
    }
}
