/*
 * Loads and shows one RTB ad for this network key. preloadAd either starts downloads right away or
 * first POSTs an ad-info request, retrying once if the request cannot start. Downloads then run
 * one at a time through contentUrls: the video, then a static end-card image, then an opt-out
 * image. Each result is reported as an event, and when the queue ends the load is notified as a
 * success or a failure. initWorker must run first, because it creates the download manager and the
 * listener that moves the queue forward. play hands this worker to the player activity through a
 * static field, and sendTracking fires the tracking URLs stored in rtbContent.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.os.Bundle
import java.io.File
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbErrorType
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbTrackingEventType
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking.CytazoRTBTrackingTracker
import org.json.JSONArray
import org.json.JSONObject

internal class AdNetworkWorker_Rtb constructor(
    private val adNetworkKey: String
) : AdNetworkWorker_RtbBase(adNetworkKey) {
    companion object {
        const val CONTENT_DIR = "rtb"

        /**
         * Passed to the data loader as the connection timeout; the value is 5000.
         */
        const val DEFAULT_CONNECTION_TIMEOUT_SEC = 5 * 1000
        const val DEFAULT_READ_TIMEOUT_SEC = 5 * 1000

        /**
         * Option key read in initWorker; its value, parsed as an integer, becomes
         * playedEventInterval.
         */
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
    }

    private var downloadManager: CytazoAdDownloadManager? = null
    private var downloadListener: CytazoAdDownloadManager.Listener? = null

    private var requestListener: RequestAdResponseListener? = null
    /**
     * Index into contentUrls of the file being handled. It is reset to 0 when a queue starts or
     * finishes and advanced after each cached, downloaded or failed file. Download events report
     * it before it is advanced, so they carry the index of the file they describe.
     */
    private var downloadIndex = 0
    /**
     * Counts failed starts of the ad-info request; preloadAd resets it to 0, so each preload gets
     * exactly one retry.
     */
    private var retryCount = 0
    /**
     * Ordered download queue: video URL, then static end-card image, then opt-out image, each
     * added only when present and not blank.
     */
    val contentUrls = ArrayList<String>()

    var playedEventInterval = 0

    override fun initWorker() {
        super.initWorker()

        LogUtil.d("cytazo", "${logPrefix()}: init")
        FileUtil.saveAdnwState(appId, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        try {
            // A missing option or non-numeric text such as "abc" leaves the interval at 0.
            playedEventInterval = options?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0
        } catch (ignored: Exception) {
        }

        val downloadManager = CytazoAdDownloadManager("rtb", true)
        val vastInfoConfig = mediator?.mGetInfo?.adInfo?.adInfoConfig

        // Created once and reused if initWorker runs again. Each finished download updates the
        // paths in rtbContent, reports the outcome, then advances the queue, so downloads never
        // overlap.
        if (downloadListener == null) {
            downloadListener = object : CytazoAdDownloadManager.Listener {
                override fun onDownloadFinish(response: CytazoAdDownloadManager.Response) {
                    // Cached is checked before success. A failed download still advances the queue
                    // but sets no path, so the validity check at the end of the queue decides the
                    // result.
                    if (response.isCached) {
                        setupDownloadedFile(response.contentFilePath, response.contentsUrl)
                        sendImageRewardDownloadCache(response.contentsUrl, response.contentFilePath)
                    } else if (response.isSuccess) {
                        setupDownloadedFile(response.contentFilePath, response.contentsUrl)
                        sendImageRewardDownloadSuccess(response)
                    } else {
                        sendImageRewardDownloadFailed(response)
                    }

                    downloadIndex++
                    processDownloadQueue()
                }
            }
        }

        // Free-space and max-cache limits come from the ad info config and are null when no config
        // is present.
        downloadManager.init(
            downloadListener,
            vastInfoConfig?.inhouseAdEnoughFreeSpace,
            vastInfoConfig?.inhouseAdMaxCacheCount
        )
        this.downloadManager = downloadManager

        // State moves from INITIALIZING to NOTHING once the manager is set up.
        FileUtil.saveAdnwState(appId, adNetworkKey, FileUtil.AdnwState.NOTHING)

        // RTB Tracker
        CytazoRTBTrackingTracker.init()

        mIsSdkInitialized = true
    }

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Rtb"

    override fun isCheckParams(params: Bundle?): Boolean {
        // Params are valid only when content_id passes the shared setting check.
        return AdNetworkSetting.isAdNetworkParamsValid(params?.getString("content_id"))
    }

    override fun isProvideTestMode(): Boolean = true

    override fun preloadAd() {
        // Checks run in order: blank content id, then an id already recorded as played. Either one
        // fails the load before any network call.
        if (contentId.isBlank()) {
            val error = RtbErrorType.INVALID_CONTENT_ID
            notifyLoadFail(AdNetworkError(adNetworkKey, error.code, error.message))
            LogUtil.v("cytazo", "${logPrefix()} : onPreloadAdRtb() content_id is empty")
            return
        }

        if (FileUtil.isRTBAdPlayedContentId(appId, contentId)) {
            val error = RtbErrorType.ALREADY_PLAYED_CONTENT_ID
            notifyLoadFail(AdNetworkError(adNetworkKey, error.code, error.message))
            LogUtil.v("cytazo", "${logPrefix()} : onPreloadAdRtb() ad played content")
            return
        }

        // When the content already carries media resources the info request is skipped and
        // downloads start at once; otherwise the retry count is reset and ad info is requested.
        val content = rtbContent
        if (content?.hasMediaResources == true) {
            prepareDownloads()
        } else {
            retryCount = 0
            requestAdInfo()
        }
    }

    /**
     * Rebuilds the queue from rtbContent and starts it. If downloadManager is null, because
     * initWorker has not run or destroy has run, the queue is built but nothing starts and nothing
     * is notified.
     */
    internal fun prepareDownloads() {
        contentUrls.clear()

        rtbContent?.let { content ->
            content.video?.media?.url?.let { videoUrl ->
                if (videoUrl.isNotBlank()) {
                    contentUrls.add(videoUrl)
                }
            }

            content.endCard?.let { card ->
                if (card.resourceType == "StaticResource") {
                    card.resource?.let { imageUrl ->
                        if (imageUrl.isNotBlank()) {
                            contentUrls.add(imageUrl)
                        }
                    }
                }
            }

            // OptOut画像URL追加
            content.optOut?.let { optOut ->
                optOut.url?.let { optOutUrl ->
                    if (optOutUrl.isNotBlank()) {
                        // The opt-out image is queued only when both its link URL and its image
                        // URL are non-blank.
                        optOut.imgUrl?.let { imgUrl ->
                            if (imgUrl.isNotBlank()) {
                                contentUrls.add(optOut.imgUrl ?: "")
                            }
                        }
                    }
                }
            }
        }

        downloadManager?.let { manager ->
            downloadIndex = 0
            // Index, prepared list and old paths are reset before the new round, so validity
            // reflects only files set during this round.
            manager.prepareAdList?.clear()

            // ダウンロードパスをクリア
            clearDownloadedFilePaths()

            processDownloadQueue()
        }
    }

    /**
     * Drops the stored downloaded-file paths of video, end card and opt-out. It runs before a new
     * queue starts, on close and on playback failure.
     */
    private fun clearDownloadedFilePaths() {
        rtbContent?.let { content ->
            content.video?.setDlVideoPath(null)
            content.endCard?.dlImagePath = null
            content.optOut?.dlImagePath = null
        }
    }

    /**
     * Entered from prepareDownloads, from the download listener, and recursively for cached files.
     * Example with three URLs where the first is cached: index 0 is handled at once, index 1
     * starts a download, the listener advances to 2, and when the index reaches 3 the final check
     * runs.
     */
    @Synchronized
    private fun processDownloadQueue() {
        if (contentUrls.size > downloadIndex) {
            downloadManager?.let { manager ->
                val url = contentUrls[downloadIndex]
                // A non-null file is a valid cached copy, so it is used without downloading and
                // the queue moves on in the same call.
                val file = manager.setupValidAdCacheDownloadedFile(url)

                if (file != null) {
                    setupDownloadedFile(file, url)
                    sendImageRewardDownloadCache(url, file)
                    downloadIndex++
                    processDownloadQueue()
                } else {
                    // The download completes asynchronously; the listener resumes the queue.
                    manager.startDownload(contentUrls[downloadIndex])
                }
            }
        } else {
            // Queue finished. The load succeeds only if the video is valid and the end card is
            // either absent or valid.
            downloadIndex = 0

            rtbContent?.let { content ->
                if (content.video?.isValid() == true) {
                    val endCardValid = if (content.endCard == null) {
                        // エンドカードが指定されていない場合
                        true
                    } else {
                        content.endCard?.isValid() == true
                    }

                    if (endCardValid) {
                        sendTracking(RtbTrackingEventType.LOADED)
                        notifyPrepareSuccess()
                        return
                    }
                }
            }

            // An invalid video selects the video error. A null rtbContent or video falls through
            // to the end-card error, because null == false is false.
            val error = if (rtbContent?.video?.isValid() == false) {
                RtbErrorType.VIDEO_ACQUISITION_FAILURE
            } else {
                RtbErrorType.END_CARD_ACQUISITION_FAILURE
            }

            notifyLoadFail(AdNetworkError(adNetworkKey, error.code, error.message))
        }
    }

    /**
     * POSTs app, device and mediation ids to the RTB URL, built from overrideAppId when set,
     * otherwise appId, plus contentId. The reply goes to RequestAdResponseListener on the mediator
     * handler.
     */
    private fun requestAdInfo() {
        val url = ApiAccessUtil.rtbAdUrl + "${
            if (overrideAppId.isBlank()) appId else overrideAppId
        }/$contentId"

        val json = JSONObject().apply {
            put("app_ver", CytazoSdk.getAppInfo()?.appVersionName)
            put("device", JSONObject().apply {
                // dnt is 1 when limit-ad-tracking is on, else 0.
                put("dnt", if (CytazoSdk.getLimitAdTracking()) 1 else 0)
            })
            put("device_id", CytazoSdk.getAdvertisingIdByLimitAdTracking())
            put("info_id", mediator?.mGetInfo?.adInfo?.infoId)
            put("chain_id", mediator?.mGetInfo?.adInfo?.chainId)
            put("load_id", mediator?.mGetInfo?.loadId)
            put("player_ver", "1.0.0")
            put("sdk_ver", "4.4.0")
            put("session_id", mediator?.mGetInfo?.sessionId)

            // The hint object is added only when the mediator holds an RTB cache.
            mediator?.getRTBCache()?.let { rtbCache ->
                put("hint", JSONObject().apply {
                    put("rtb_cache", JSONObject().apply {
                        put("hint", rtbCache.hint)
                        put("adnetwork_key", rtbCache.adNetworkKey)
                        put("timestamp", rtbCache.timestamp)
                    })
                })
            }
        }

        val handler = mediator?.mHandler
        // Created once and reused for the retry and for later requests.
        if (requestListener == null) {
            requestListener = RequestAdResponseListener(this)
        }

        val loader = GlossomAdsDataLoader(
            handler,
            requestListener,
            url,
            GlossomAdsLoader.HttpMethod.POST,
            json.toString(),
            DEFAULT_CONNECTION_TIMEOUT_SEC,
            DEFAULT_READ_TIMEOUT_SEC,
            1

        )

        // Only a failure to start load() is handled here. Example: the first false makes
        // retryCount 1 and retries; a second false makes it 2 and fails the load.
        if (!loader.load()) {
            retryCount++

            if (retryCount <= 1) {
                requestAdInfo()
            } else {
                val error = RtbErrorType.DISTRIBUTION_INFORMATION_ACQUISITION_FAILURE
                notifyLoadFail(AdNetworkError(adNetworkKey, error.code, error.message))
            }
        }
    }

    /**
     * Expired or already-played ads are never ready. Otherwise the same video and end-card check
     * as at the end of the queue applies, and no load may be in progress.
     */
    override fun isPrepared(): Boolean {
        var isPrepared = false

        when {
            isAdExpired() -> {
                LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: ad is expired")
                return false
            }
            isAlreadyPlayed -> {
                LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: ad is already played")
                return false
            }
            else -> {
                rtbContent?.let { content ->
                    if (content.video?.isValid() == true) {
                        val endCardValid = if (content.endCard == null) {
                            // エンドカードが指定されていない場合
                            true
                        } else {
                            content.endCard?.isValid() == true
                        }

                        if (endCardValid && !mIsLoading) {
                            isPrepared = true
                        }
                    }
                }
            }
        }

        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")

        return isPrepared
    }

    /**
     * Nothing beyond super.play() happens when there is no current activity. The static worker
     * reference is assigned before startActivity so the player activity can find it.
     */
    override fun play() {
        super.play()
        CytazoSdk.getCurrentActivity()?.let { activity ->
            mIsPlaying = true

            val uniqueId = contentId
            rtbUniqueId = uniqueId

            CytazoRTBAd.sAdNetworkWorker = this

            activity.startActivity(
                Intent(activity, CytazoRTBAd::class.java)
            )
        }
    }

    /**
     * Downloaded paths are cleared, but rtbContent is kept, so the close tracking URLs are still
     * available afterwards.
     */
    override fun adClose() {
        super.adClose()

        clearDownloadedFilePaths()

        sendTracking(RtbTrackingEventType.CLOSE_LINEAR)
    }

    /**
     * After this, prepareDownloads starts nothing until initWorker runs again, because
     * downloadManager is null.
     */
    override fun destroy() {
        super.destroy()

        downloadIndex = 0
        downloadManager?.destroy()
        downloadManager = null
        downloadListener = null

        requestListener = null
        rtbContent = null
        contentUrls.clear()
    }

    /**
     * Overload that reports error code 0.
     */
    fun failedPlaying(errorMessage: String) {
        failedPlaying(0, errorMessage)
    }

    override fun failedPlaying(code: Int, errorMessage: String) {
        super.failedPlaying(code, errorMessage)

        clearDownloadedFilePaths()
    }

    /**
     * End-card events read the end card's tracking and playback events read the video's. A missing
     * content, tracking block or URL list sends nothing.
     */
    fun sendTracking(type: RtbTrackingEventType) {
        rtbContent?.let { content ->
            val urls = when (type) {
                RtbTrackingEventType.CREATIVE_VIEW,
                RtbTrackingEventType.CLICK_ENDCARD -> {
                    content.endCard?.tracking?.let {
                        when (type) {
                            RtbTrackingEventType.CREATIVE_VIEW -> it.creativeView
                            RtbTrackingEventType.CLICK_ENDCARD -> it.click
                            else -> null
                        }
                    }
                }
                RtbTrackingEventType.MUTE,
                RtbTrackingEventType.UN_MUTE,
                RtbTrackingEventType.PAUSE,
                RtbTrackingEventType.RESUME,
                RtbTrackingEventType.SKIP,
                RtbTrackingEventType.LOADED,
                RtbTrackingEventType.START,
                RtbTrackingEventType.COMPLETE,
                RtbTrackingEventType.CLOSE_LINEAR,
                RtbTrackingEventType.CLICK_VIDEO -> {
                    content.video?.tracking?.let {
                        when (type) {
                            RtbTrackingEventType.MUTE -> it.mute
                            RtbTrackingEventType.UN_MUTE -> it.unMute
                            RtbTrackingEventType.PAUSE -> it.pause
                            RtbTrackingEventType.RESUME -> it.resume
                            RtbTrackingEventType.SKIP -> it.skip
                            RtbTrackingEventType.LOADED -> it.loaded
                            RtbTrackingEventType.START -> it.start
                            RtbTrackingEventType.COMPLETE -> it.complete
                            RtbTrackingEventType.CLOSE_LINEAR -> it.close
                            RtbTrackingEventType.CLICK_VIDEO -> it.click
                            else -> null
                        }
                    }
                }
                else -> null
            }

            urls?.let { sendTracking(it) }
        }
    }

    /**
     * Sends the URLs under appId through the RTB tracking tracker initialised in initWorker.
     */
    fun sendTracking(trackingUrls: List<String>) {
        CytazoRTBTrackingTracker.sendEvents(
            appId,
            trackingUrls
        )
    }

    override fun startPlaying() {
        super.startPlaying()

        sendTracking(RtbTrackingEventType.START)
    }

    /**
     * Completion also sends the end-card creative view, after COMPLETE.
     */
    override fun finishPlaying() {
        super.finishPlaying()
        sendTracking(RtbTrackingEventType.COMPLETE)
        sendTracking(RtbTrackingEventType.CREATIVE_VIEW)
    }

    /**
     * The file and its URL go to the video, end card and opt-out alike rather than to one chosen
     * part, so matching a file to its part is left to those setters.
     */
    private fun setupDownloadedFile(filePath: File?, url: String) {
        rtbContent?.let { content ->
            content.video?.setDlVideoPath(filePath, url)
            content.endCard?.setDlImagePath(filePath, url)
            content.optOut?.setDlImagePath(filePath, url)
        }
    }

    /**
     * Sends an application_state info event whose result is foreground or background.
     */
    fun sendApplicationStateEvent(isForeground: Boolean) {
        val content = JSONArray()
        content.put(
            JSONObject().put("key", "result").put(
                "value",
                if (isForeground) "foreground" else "background"
            )
        )
        CytazoEventTracker.sendInfo(
            mediator,
            "application_state",
            content,
            this.adNetworkKey
        )
    }

    fun sendDisplayedCloseButtonEvent() {
        val content = JSONArray()
        content.put(
            JSONObject().put("key", "result").put("value", "displayed_close_button")
        )
        CytazoEventTracker.sendInfo(
            mediator,
            "image_reward_ui",
            content,
            this.adNetworkKey
        )
    }

    /**
     * The interval is sent as a string under the key time.
     */
    fun sendPlayedIntervalEvent(time: Int) {
        val content = JSONArray()
        content.put(
            JSONObject().put("key", "time").put("value", time.toString())
        )
        CytazoEventTracker.sendInfo(
            mediator,
            "played_interval",
            content,
            this.adNetworkKey
        )
    }

    /**
     * A null resource type or resource is sent as an empty string.
     */
    fun sendShowDefaultEndCardInfo(resourceType: String?, resource: String?) {
        val content = JSONArray()
        content.put(
            JSONObject().put("key", "resource_type").put("value", resourceType ?: "")
        )
        content.put(
            JSONObject().put("key", "resource").put("value", resource ?: "")
        )
        CytazoEventTracker.sendInfo(
            mediator,
            "show_default_endcard",
            content,
            this.adNetworkKey
        )
    }

    /**
     * Reports a successful download with its size, elapsed time, speed and queue index, plus
     * cache-file details when the download manager can convert the file. Nothing is sent without a
     * mediator.
     */
    fun sendImageRewardDownloadSuccess(response: CytazoAdDownloadManager.Response) {
        val content = JSONArray()
        content.put(JSONObject().put("key", "result").put("value", "OK"))
        content.put(
            JSONObject().put("key", "contents_url").put("value", response.contentsUrl)
        )
        content.put(
            JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString())
        )
        content.put(
            JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString())
        )
        content.put(
            JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString())
        )
        content.put(
            JSONObject().put("key", "index").put("value", downloadIndex.toString())
        )

        val jo = CytazoAdDownloadManager.convertContentsCacheFileJsonObject(response.contentFilePath)
        if (null != jo) {
            content.put(jo)
        }

        if (null != mediator) {
            CytazoEventTracker.sendInfo(
                mediator,
                "image_reward_download",
                content,
                this.adNetworkKey
            )
        }
    }

    /**
     * The failure report adds the error message and the bytes received before the failure, but no
     * cache-file details.
     */
    fun sendImageRewardDownloadFailed(response: CytazoAdDownloadManager.Response) {
        val content = JSONArray()
        content.put(JSONObject().put("key", "result").put("value", "NG"))
        content.put(
            JSONObject().put("key", "contents_url").put("value", response.contentsUrl)
        )
        content.put(
            JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString())
        )
        content.put(
            JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString())
        )
        content.put(
            JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString())
        )
        content.put(
            JSONObject().put("key", "fail_reason").put("value", response.errorMessage)
        )
        content.put(
            JSONObject().put("key", "downloaded_contents_size").put(
                "value",
                response.downloadedContentsSize.toString()
            )
        )
        content.put(
            JSONObject().put("key", "index").put("value", downloadIndex.toString())
        )

        if (null != mediator) {
            CytazoEventTracker.sendInfo(
                mediator,
                "image_reward_download",
                content,
                this.adNetworkKey
            )
        }
    }

    /**
     * A cache hit reports only the URL and, when available, the cache-file details.
     */
    fun sendImageRewardDownloadCache(contentsUrl: String, contentFilePath: File?) {
        val content = JSONArray()
        content.put(JSONObject().put("key", "result").put("value", "Cached"))
        content.put(
            JSONObject().put("key", "contents_url").put("value", contentsUrl)
        )
        val jo = CytazoAdDownloadManager.convertContentsCacheFileJsonObject(contentFilePath)
        if (null != jo) {
            content.put(jo)
        }

        if (null != mediator) {
            CytazoEventTracker.sendInfo(
                mediator,
                "image_reward_download",
                content,
                this.adNetworkKey
            )
        }
    }
}
