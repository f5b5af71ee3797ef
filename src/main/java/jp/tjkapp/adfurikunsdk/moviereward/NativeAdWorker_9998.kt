/*
 * Wraps the in-house ad network (key "9998") as a native ad worker. initWorker reads the settings
 * and the content URL list, and creates a download manager only when at least one URL exists. A
 * preload first applies a daily playback cap. It then walks contentUrls one index at a time,
 * taking a cached file or starting a download whose listener callback advances downloadIndex and
 * continues the walk. When the walk ends, enough prepared files produce a CytazoInHouseNativeAd
 * and a load success, otherwise a load failure. Playback, pause, resume, sizing and view access
 * are then forwarded to that ad object.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import org.json.JSONArray
import org.json.JSONObject

class NativeAdWorker_9998 : NativeAdWorker() {
    /**
     * Created by initWorker only when contentUrls is non-empty, and released by destroy.
     */
    private var downloadManager: CytazoAdDownloadManager? = null
    /**
     * Built lazily once by getDownloadListener and reused for every download; cleared in destroy.
     */
    private var downloadListener: CytazoAdDownloadManager.Listener? = null
    /**
     * Position in contentUrls of the item being fetched. It is shared by processDownloadQueue and
     * the listener callback, reset to 0 when a preload starts and when the walk ends, and reported
     * as "index" in download events.
     */
    private var downloadIndex = 0

    /**
     * Set only after a successful walk in processDownloadQueue; isPrepared and all playback and
     * view calls depend on it.
     */
    private var inHouseAd: CytazoInHouseNativeAd? = null

    // インハウス広告
    val contentUrls = arrayListOf<String>()
    /**
     * Read from a key suffixed with the region country code, and queued only for movie contents
     * (isImageContents == 0).
     */
    var endCardImageUrl = ""
    var contentsId = ""
    /**
     * 1 means image contents and 0 means movie; defaults to 1 when the setting is missing or not a
     * number.
     */
    var isImageContents = 1
    /**
     * Becomes -1 when the setting is absent or not a number, not the 0 it starts with here.
     */
    var skipSec = 0                                            // 動画広告スキップまでの秒数
    var isInHouseContents = 0
    var lpUrl = ""
    var privacyPolicyUrl = ""
    /**
     * Always positive after initWorker: missing, non-numeric, zero or negative values fall back to
     * DEFAULT_CLOSE_SEC, so "0" or "abc" both give 5.
     */
    var closeSec: Int = DEFAULT_CLOSE_SEC
    var playedEventInterval = 0
    /**
     * Daily start limit used by checkFrequency; 0 disables the limit.
     */
    var playbackFrequency = 0
    /**
     * Only a setting of 1 gives ALWAYS; every other value, including a missing one, gives FINISH.
     */
    var clickValidTiming = ClickValidTiming.FINISH

    override fun getAdNetworkKey(): String {
        return "9998"
    }

    override fun getAdNetworkName(): String {
        return "Own Company Ads"
    }

    /**
     * The network state is INITIALIZING while settings are parsed and NOTHING afterwards. Numeric
     * settings arrive as strings, so toIntOrNull plus a default covers both absent and malformed
     * values.
     */
    override fun initWorker() {
        LogUtil.d("cytazo", "${s()}: init")
        FileUtil.saveAdnwState(y(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
        D().let {
            try {
                isImageContents = it?.getString(KEY_IS_IMAGE_CONTENTS)?.toIntOrNull() ?: 1
            } catch (_: Exception) {
            }

            // The URL list is keyed by the region country code itself. For movie contents with
            // list [a, b, c] and end card e, contentUrls becomes [a, e]; for image contents it
            // becomes [a, b, c].
            it?.getStringArrayList(Util.countryCodeFromRegion)?.let { urlList ->
                if (urlList.isNotEmpty()) {
                    if (isImageContents == 0) {
                        contentUrls.add(urlList[0])
                    } else {
                        contentUrls.addAll(urlList)
                    }
                }
            }
            endCardImageUrl = it?.getString("endcard_image_url_${Util.countryCodeFromRegion}") ?: ""
            contentsId = it?.getString(KEY_CONTENTS_ID) ?: ""
            try {
                skipSec = it?.getString(KEY_SKIP_SEC)?.toIntOrNull() ?: -1
            } catch (_: Exception) {
            }
            try {
                isInHouseContents = it?.getString(KEY_IS_IN_HOUSE_CONTENTS)?.toIntOrNull() ?: 0
            } catch (_: Exception) {
            }
            lpUrl = it?.getString(KEY_LP_URL) ?: ""
            privacyPolicyUrl = it?.getString(KEY_PRIVACY_POLICY_URL) ?: ""
            try {
                closeSec = it?.getString(KEY_CLOSE_SEC)?.toIntOrNull() ?: DEFAULT_CLOSE_SEC
                if (closeSec <= 0) {
                    closeSec = DEFAULT_CLOSE_SEC
                }
            } catch (_: Exception) {
            }
            try {
                playedEventInterval = it?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0
            } catch (_: Exception) {
            }
            try {
                playbackFrequency = it?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull() ?: 0
            } catch (_: Exception) {
            }
            try {
                clickValidTiming = when (it?.getString(KEY_CLICK_VALID_TIMING)?.toIntOrNull()) {
                    1 -> ClickValidTiming.ALWAYS
                    else -> ClickValidTiming.FINISH
                }
            } catch (_: Exception) {
            }

            // The end card is appended after the movie URL, so a complete movie load yields two
            // files.
            if (isImageContents == 0 && endCardImageUrl.isNotBlank()) {
                contentUrls.add(endCardImageUrl)
            }
        }

        // マルチDL実装
        if (contentUrls.isNotEmpty()) {
            val manager = CytazoAdDownloadManager("rewardad", isInHouseContents == 1)
            // The cache limits come from the ad info config and are passed as null when that
            // config is absent.
            val adInfoConfig = z()?.mGetInfo?.adInfo?.adInfoConfig
            manager.init(getDownloadListener(), adInfoConfig?.inhouseAdEnoughFreeSpace, adInfoConfig?.inhouseAdMaxCacheCount)
            downloadManager = manager
        }

        FileUtil.saveAdnwState(y(), adNetworkKey, FileUtil.AdnwState.NOTHING)
        // Set even when no URLs were found, so the worker counts as initialized without a download
        // manager.
        mIsSdkInitialized = true
    }

    /**
     * Accepts the bundle only if it holds a non-empty URL list under the region country code, the
     * same key that initWorker reads.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        bundle?.let {
            it.getStringArrayList(Util.countryCodeFromRegion)?.let { urlList ->
                if (urlList.size > 0) {
                    return true
                }
            }
        }
        return false
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun isSdkInitialized(): Boolean {
        return mIsSdkInitialized
    }

    override fun preload2() {
        // The frequency check runs first, so a capped day fails the load without touching the
        // cache.
        if (!checkFrequency()) {
            notifyLoadFail(AdNetworkError(adNetworkKey))
            LogUtil.v("cytazo", "${s()} : preload() frequency limit")
            return
        }
        downloadManager?.let {
            downloadIndex = 0
            // The manager's prepared list is cleared before the walk starts over from index 0.
            it.prepareAdList?.clear()
            // When every URL is already cached, the walk finishes and reports load success or
            // failure inside this call, before super.preload2 runs.
            processDownloadQueue()
            super.preload2()
        }
    }

    override fun isPrepared(): Boolean {
        return inHouseAd != null
    }

    override fun play() {
        super.play()
        // The media player is set up only when playback starts, followed by the viewability
        // checker.
        inHouseAd?.setupMediaPlayer()
        createViewableChecker()
    }

    override fun pause() {
        inHouseAd?.pause()
        super.pause()
    }

    override fun resume() {
        inHouseAd?.resume()
        super.resume()
    }

    override fun destroy() {
        // After this, contentUrls is empty and the manager is gone, so a later load needs
        // initWorker to run again.
        super.destroy()
        contentUrls.clear()
        downloadIndex = 0
        downloadManager?.destroy()
        downloadManager = null
        downloadListener = null
        inHouseAd = null
    }

    override fun getNativeAdView(): View? {
        return inHouseAd?.getMainView()
    }

    override fun setup(width: Int, height: Int) {
        // Size changes apply only once an ad is prepared, and the view gets FrameLayout params of
        // the same size.
        if (isPrepared()) {
            inHouseAd?.let { inHouse ->
                inHouse.changeAdSize(width, height)
                val layoutParams = FrameLayout.LayoutParams(width, height)
                inHouse.getMainView()?.layoutParams = layoutParams
            }
        }
    }

    override fun changeAdSize(width: Int, height: Int) {
        inHouseAd?.let {
            it.changeAdSize(width, height)
            val layoutParams = FrameLayout.LayoutParams(width, height)
            it.getMainView()?.layoutParams = layoutParams
        }
    }

    override fun notifyMovieStart() {
        // 再生開始ごとに再生回数をインクリメントする
        inHouseAd?.movieStart()
        FileUtil.incrementInHouseAdFrequency(mUserAdId)
        super.notifyMovieStart()
    }

    fun onClick() {
        notifyClick()
    }

    fun finishPlaying() {
        notifyMovieFinish(true)
    }

    /**
     * Default arguments let callers report a failure without a code or message; the error type is
     * always INTERNAL_ERROR.
     */
    fun failedPlaying(errorCode: Int = 0, errorMessage: String = "") {
        notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.INTERNAL_ERROR), errorCode, errorMessage, 200)
    }

    // Image Reward Download ----
    private fun sendRewardDownloadInfo(array: JSONArray) {
        z()?.let { info ->
            CytazoEventTracker.sendInfo(info, "image_reward_download", array, adNetworkKey)
        }
    }

    // コンテンツダウンロード失敗
    private fun sendImageRewardDownloadFailed(response: CytazoAdDownloadManager.Response) {
        // Events are lists of key/value objects with every value as a string. A failure also
        // carries the reason and the byte count received so far.
        val array = JSONArray()
        array.put(JSONObject().put("key", "result").put("value", "NG"))
        array.put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
        array.put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
        array.put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
        array.put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
        array.put(JSONObject().put("key", "fail_reason").put("value", response.errorMessage))
        array.put(JSONObject().put("key", "downloaded_contents_size").put("value", response.downloadedContentsSize.toString()))
        array.put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        sendRewardDownloadInfo(array)
    }

    // コンテンツダウンロード完了
    private fun sendImageRewardDownloadSuccess(response: CytazoAdDownloadManager.Response) {
        val array = JSONArray()
        array.put(JSONObject().put("key", "result").put("value", "OK"))
        array.put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
        array.put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
        array.put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
        array.put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
        array.put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        // Cache file details are appended as one extra object when the manager can convert the
        // file; otherwise the event goes out without them.
        CytazoAdDownloadManager.convertContentsCacheFileJsonObject(response.contentFilePath)?.let {
            array.put(it)
        }
        sendRewardDownloadInfo(array)
    }

    // コンテンツをキャッシュから取得。実際のキャッシュ取得判定はsetupValidAdCacheDownloadedFile()の中で行われる
    fun sendImageRewardDownloadCache(contentsUrl: String, file: File?) {
        // Unlike the download events, a cache event carries no index.
        val array = JSONArray()
        array.put(JSONObject().put("key", "result").put("value", "Cached"))
        array.put(JSONObject().put("key", "contents_url").put("value", contentsUrl))
        CytazoAdDownloadManager.convertContentsCacheFileJsonObject(file)?.let {
            array.put(it)
        }
        sendRewardDownloadInfo(array)
    }

    fun checkFrequency(): Boolean {
        if (playbackFrequency == 0) {
            return true
        }
        // Dates are compared as yyyyMMdd strings, so the count applies only to starts on the same
        // calendar day. Example: limit 3, last impression today, count 3 gives false; count 2
        // gives true.
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()).toString()
        val lastDate = FileUtil.getInHouseAdLastImpDate()
        if (today == lastDate) {
            val count = FileUtil.getInHouseAdFrequency(mUserAdId)
            LogUtil.v("cytazo", "${s()} : check frequency count $count, max: $playbackFrequency")
            return count < playbackFrequency
        } else {
            // A different stored date means a new day, so the stored date is dropped and the load
            // is allowed; the count itself is not reset here.
            FileUtil.removeInHouseAdLastImpDate()
        }
        return true
    }

    private fun getDownloadListener(): CytazoAdDownloadManager.Listener? {
        if (downloadListener == null) {
            downloadListener = object : CytazoAdDownloadManager.Listener {
                override fun onDownloadFinish(response: CytazoAdDownloadManager.Response) {
                    if (response.isCached) {
                        sendImageRewardDownloadCache(response.contentsUrl, response.contentFilePath)
                    } else {
                        if (response.isSuccess) {
                            sendImageRewardDownloadSuccess(response)
                        } else {
                            sendImageRewardDownloadFailed(response)
                        }
                    }
                    // Cached, succeeded or failed, each callback advances the index by one, so a
                    // failed URL is skipped rather than retried.
                    downloadIndex++
                    processDownloadQueue()
                }
            }
        }
        return downloadListener
    }

    /**
     * Synchronized because it can be entered both from preload2 and from the download callback.
     * Cache hits recurse at once, while a download returns and the walk resumes from the listener.
     */
    @Synchronized
    private fun processDownloadQueue() {
        if (contentUrls.size > downloadIndex) {
            downloadManager?.let {
                val cacheFile = it.setupValidAdCacheDownloadedFile(contentUrls[downloadIndex])
                if (cacheFile != null) {
                    // キャッシュ存在
                    sendImageRewardDownloadCache(contentUrls[downloadIndex], cacheFile)
                    downloadIndex++
                    processDownloadQueue()
                } else {
                    // キャッシュなし→ダウンロード開始
                    it.startDownload(contentUrls[downloadIndex])
                }
            }
        } else {
            // Resets for the next preload, then judges the outcome: movie contents need exactly
            // two prepared files and image contents at least one. For example, a movie whose end
            // card failed leaves one file, and the load fails.
            downloadIndex = 0
            if ((isImageContents == 0 && preparedAdList().size == 2) || (isImageContents == 1 && preparedAdList().isNotEmpty())) {
                val nativeAdInfo = CytazoNativeAdInfo(this, adNetworkKey, mUserAdId)
                nativeAdInfo.mediaTypeStatus = "Movie"

                // Without an app context the code falls through to the load failure below.
                CytazoSdk.getAppContext()?.let { context ->
                    CytazoInHouseNativeAd.setSAdNetworkWorker(this)
                    // The starting size comes from the view holder, or 0 when unavailable; setup
                    // or changeAdSize resize the ad later.
                    val width = z()?.mViewHolder?.width ?: 0
                    val height = z()?.mViewHolder?.height ?: 0
                    inHouseAd = CytazoInHouseNativeAd(context, width, height)
                    notifyLoadSuccess(nativeAdInfo)
                    return
                }
            }
            notifyLoadFail(AdNetworkError(adNetworkKey))
        }
    }

    /**
     * Returns an empty list instead of null when there is no manager or no prepared list, so
     * callers can check the size directly.
     */
    fun preparedAdList(): ArrayList<File> {
        downloadManager?.let {
            it.existPrepareAdList()?.let {
                return it
            }
        }
        return arrayListOf()
    }

    enum class ClickValidTiming {
        FINISH,
        ALWAYS
    }

    companion object {
        const val DEFAULT_CLOSE_SEC: Int = 5

        const val CONTENT_DIR = "rewardad"                          // キャッシュディレクトリ名
        const val KEY_IS_IMAGE_CONTENTS = "is_image_contents"
        const val KEY_SKIP_SEC = "skip_sec"
        const val KEY_CONTENTS_ID = "contents_id"
        const val KEY_IS_IN_HOUSE_CONTENTS = "is_inhouse_contents"
        const val KEY_LP_URL = "lp_url"
        const val KEY_PRIVACY_POLICY_URL = "privacy_url"
        const val KEY_CLOSE_SEC = "close_sec"
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
        const val KEY_CLICK_VALID_TIMING = "click_valid_timing"
        const val KEY_PLAYBACK_FREQUENCY = "playback_frequency"
    }
}
