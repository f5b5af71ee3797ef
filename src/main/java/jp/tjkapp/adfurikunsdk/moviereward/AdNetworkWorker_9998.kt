/*
 * Prepares and shows in-house reward ads. initWorker reads the options bundle: content URLs keyed
 * by the region's country code, plus timing, link and cap settings. It then builds a
 * CytazoAdDownloadManager. preload resets downloadIndex and starts a sequential download chain:
 * each URL is either taken from cache or downloaded, and the listener advances the index and
 * continues. When the list is exhausted, prepare success or failure is notified. play hands this
 * worker to CytazoRewardAd through a static field, and that screen calls back into the public
 * adClick/adClose/startPlaying/send* methods. A per-day play count enforces the playback cap.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.os.Bundle
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import org.json.JSONArray
import org.json.JSONObject

class AdNetworkWorker_9998 : AdNetworkWorker() {

    companion object {
        /**
         * Fallback used when close_sec is missing, not an integer, or not positive.
         */
        const val DEFAULT_CLOSE_SEC = 5
        const val CONTENT_DIR = "rewardad"
        /**
         * Option keys; every value is read as a string and parsed to Int where numeric.
         */
        const val KEY_IS_IN_HOUSE_CONTENTS       = "is_inhouse_contents"  // 配信される素材がインハウスか否か
        const val KEY_IS_IMAGE_CONTENTS          = "is_image_contents"  // 素材が画像コンテンツか否か
        const val KEY_CONTENTS_ID                = "contents_id"  // コンテンツID
        const val KEY_SKIP_SEC                   = "skip_sec"  // スキップ可能時間(秒)
        const val KEY_PRIVACY_POLICY_URL         = "privacy_url"  // プライバシーポリシーのURL
        const val KEY_PLAYED_EVENT_INTERVAL      = "played_event_interval"  // 再生イベントを送信する間隔
        const val KEY_LP_URL                     = "lp_url"  // 遷移するLPのURL
        const val KEY_CLOSE_SEC                  = "close_sec"  // 強制閉じタイムアウトの時間
        const val KEY_AD_CLOSE_BEFORE_TRANSITION = "ad_close_before_transition"  // 遷移前に広告を閉じるか
        const val KEY_CLICK_VALID_TIMING         = "click_valid_timing"  // クリックの有効性
        const val KEY_PLAYBACK_FREQUENCY         = "playback_frequency"  // 同一ユーザーへ1日に配信される最大数
    }

    enum class ClickValidTiming {
        FINISH, ALWAYS
    }

    private var adDownloadManager: CytazoAdDownloadManager? = null
    private var downloadListener: CytazoAdDownloadManager.Listener? = null
    /**
     * Position in contentUrls of the URL being handled; it is reset to 0 when the chain ends, on
     * preload and on destroy.
     */
    private var downloadIndex = 0
    /**
     * For video (isImageContents 0) this holds only the first regional entry, then the end card
     * URL if one is set; for images it holds every regional entry.
     */
    val contentUrls = ArrayList<String>()

    var endCardImageUrl       = ""  // エンドカードの画像ファイルのURL
    var contentsId            = ""
    var playbackFrequency     = 0
    var isImageContents       = 1
    /**
     * initWorker sets -1 when the option is absent; both 0 and -1 disable skipping in
     * isSkipEnable.
     */
    var skipSec               = 0
    var isInHouseContents     = 0
    var lpUrl                 = ""
    var privacyPolicyUrl      = ""
    var closeSec              = DEFAULT_CLOSE_SEC
    var playedEventInterval   = 0
    var adCloseBeforeTransition = 0

    var clickValidTiming = ClickValidTiming.FINISH

    /**
     * Created once and reused across preloads until destroy drops it. A failed download does not
     * stop the chain: the listener reports the result, advances the index and moves on, and only
     * the final check in downloadNextContent decides success.
     */
    private fun createDownloadListener(): CytazoAdDownloadManager.Listener {
        if (downloadListener == null) {
            downloadListener = object: CytazoAdDownloadManager.Listener {
                override fun onDownloadFinish(response: CytazoAdDownloadManager.Response) {
                    if (response.isCached) {
                        sendImageRewardDownloadCache(response.contentsUrl, response.contentFilePath)
                    } else if (response.isSuccess) {
                        sendImageRewardDownloadSuccess(response)
                    } else {
                        sendImageRewardDownloadFailed(response)
                    }
                    downloadIndex++
                    downloadNextContent()
                }
            }
        }
        return downloadListener as CytazoAdDownloadManager.Listener
    }

    @Synchronized
    private fun downloadNextContent() {
        // Example with three URLs where the first two are cached: the index goes 0→1→2 without
        // downloading, startDownload runs for the third, then the listener raises the index to 3
        // and the else branch runs.
        if (contentUrls.size > downloadIndex) {
            adDownloadManager?.let {
                val url = contentUrls[downloadIndex]
                val cacheFile = it.setupValidAdCacheDownloadedFile(url)
                if (cacheFile != null) {
                    sendImageRewardDownloadCache(url, cacheFile)
                    downloadIndex++
                    downloadNextContent()
                } else {
                    it.startDownload(contentUrls[downloadIndex])
                }
            }
        } else {
            downloadIndex = 0
            // Video needs exactly two prepared files, while image content needs at least one;
            // isPrepared applies the same test.
            if ((isImageContents == 0 && preparedAdList().size == 2) || (isImageContents == 1 && preparedAdList().isNotEmpty())) {
                notifyPrepareSuccess()
            } else {
                notifyPrepareFailure(AdNetworkError(adNetworkKey))
            }
        }
    }

    /**
     * Skipped when there is no mediator, whereas the other send* methods pass a possibly null
     * mediator straight to the tracker.
     */
    private fun sendImageRewardEvent(ary: JSONArray) {
        getMediatorCommon()?.let {
            CytazoEventTracker.sendInfo(it, "image_reward_download", ary, adNetworkKey)
        }
    }

    override fun getAdNetworkKey(): String {
        return "9998"
    }

    override fun getAdNetworkName(): String {
        return "Own Company Ads"
    }

    /**
     * The order matters. isImageContents is read before the content list, so video keeps only its
     * first entry, and the end card is appended after, so it is the last URL. Each parse sits in
     * its own try, so a thrown error leaves that field at its prior value.
     */
    override fun initWorker() {
        LogUtil.d("cytazo", getLogPrefix() + ": init")
        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
        try {
            isImageContents = getOptions()?.getString(KEY_IS_IMAGE_CONTENTS)?.toIntOrNull() ?: 1
        } catch (e: Exception) { }
        // If the list is missing or empty, contentUrls stays empty, no manager is built and
        // preload later does nothing.
        getOptions()?.getStringArrayList(Util.countryCodeFromRegion)?.let { contentList ->
            if (contentList.isNotEmpty()) {
                if (isImageContents == 0) {
                    contentUrls.add(contentList[0])
                } else {
                    contentUrls.addAll(contentList)
                }
            }
        }

        // エンドカードの画像ファイルのURL
        endCardImageUrl = getOptions()?.getString("endcard_image_url_" + Util.countryCodeFromRegion) ?: ""
        contentsId = getOptions()?.getString(KEY_CONTENTS_ID) ?: ""
        try {
            skipSec = getOptions()?.getString(KEY_SKIP_SEC)?.toIntOrNull() ?: -1
        } catch (e: Exception) { }
        try {
            isInHouseContents = getOptions()?.getString(KEY_IS_IN_HOUSE_CONTENTS)?.toIntOrNull() ?: 0
        } catch (e: Exception) { }
        lpUrl = getOptions()?.getString(KEY_LP_URL) ?: ""
        privacyPolicyUrl = getOptions()?.getString(KEY_PRIVACY_POLICY_URL) ?: ""
        try {
            // "0", "-3" or a non-number all end up as DEFAULT_CLOSE_SEC.
            closeSec = getOptions()?.getString(KEY_CLOSE_SEC)?.toIntOrNull() ?: DEFAULT_CLOSE_SEC
            if (closeSec <= 0) {
                closeSec = DEFAULT_CLOSE_SEC
            }
        } catch (e: Exception) { }
        try {
            playedEventInterval = getOptions()?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0
        } catch (e: Exception) { }
        try {
            // Only the exact value 1 selects ALWAYS; anything else, including a missing option,
            // gives FINISH.
            clickValidTiming = if (getOptions()?.getString(KEY_CLICK_VALID_TIMING)?.toIntOrNull() == 1) ClickValidTiming.ALWAYS else ClickValidTiming.FINISH
        } catch (e: Exception) { }
        try {
            // Normalised to 0 or 1 so that other values are treated as 0.
            adCloseBeforeTransition = if (getOptions()?.getString(KEY_AD_CLOSE_BEFORE_TRANSITION)?.toIntOrNull() == 1) 1 else 0
                } catch (e: Exception) { }
        try {
            // 0 means no daily cap (see checkFrequency).
            playbackFrequency = getOptions()?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull() ?: 0
        } catch (e: Exception) { }

        // is_image_contentsが0ならエンドカード画像もダウンロード対象にする
        if (isImageContents == 0 && endCardImageUrl.isNotBlank()) {
            contentUrls.add(endCardImageUrl)
        }
        // mIsSdkInitialized is set only here, so a worker without URLs never reports itself
        // initialized.
        if (contentUrls.isNotEmpty()) {
            val manager = CytazoAdDownloadManager(CONTENT_DIR, isInHouseContents == 1)
            // Missing config values are passed on as null to the manager.
            val adNetworkConfig = getMediatorCommon()?.mGetInfo?.adInfo?.adInfoConfig
            manager.init(
                createDownloadListener(),
                adNetworkConfig?.inhouseAdEnoughFreeSpace,
                adNetworkConfig?.inhouseAdMaxCacheCount
            )
            mIsSdkInitialized = true
            adDownloadManager = manager
        }
        // Written even when no manager was created.
        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
    }

    override fun isAdNetworkInitialized(): Boolean {
        return mIsSdkInitialized
    }

    override fun isCheckParams(extObjAdn: Bundle?): Boolean {
        // Checks the same region-keyed list that initWorker reads; a null bundle or empty list
        // fails.
        return extObjAdn != null && (extObjAdn.getStringArrayList(Util.countryCodeFromRegion)?.size ?: 0) > 0
    }

    override fun isPrepared(): Boolean {
        // Also false while a load is in progress, even if files are ready.
        val ret = ((isImageContents == 0 && preparedAdList().size == 2) ||
                (isImageContents == 1 && preparedAdList().isNotEmpty())) &&
                !mIsLoading
        LogUtil.d("cytazo", getLogPrefix() + ": try isPrepared: $ret")
        return ret
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun preload() {
        // Once the cap is reached, the prepared list is cleared and failure is reported at once,
        // without downloading.
        if (!checkFrequency()) {
            downloadIndex = 0
            adDownloadManager?.prepareAdList?.clear()
            notifyPrepareFailure(AdNetworkError(adNetworkKey))
            LogUtil.v("cytazo", getLogPrefix() + " : onPreloadAd() frequency limit")
            return
        }
        adDownloadManager?.let {
            // The base preload runs before the chain restarts; without a manager nothing is
            // notified.
            super.preload()
            downloadIndex = 0
            it.prepareAdList?.clear()
            downloadNextContent()
        }
    }

    override fun play() {
        super.play()

        // mIsPlaying is set before the activity starts.
        CytazoSdk.getCurrentActivity()?.let { activity ->
            mIsPlaying = true

            // The worker is stored in a static field before the activity starts, so
            // CytazoRewardAd can reach it. With no current activity, nothing is shown and
            // mIsPlaying stays unchanged.
            CytazoRewardAd.sAdNetworkWorker = this

            val intent = Intent(activity, CytazoRewardAd::class.java)
            activity.startActivity(intent)
        }
    }

    override fun destroy() {
        // The listener is released last so that a later createDownloadListener builds a new one.
        super.destroy()

        contentUrls.clear()
        downloadIndex = 0
        adDownloadManager?.destroy()
        adDownloadManager = null
        downloadListener = null
    }


    // カスタム実装 -->
    fun adClick() {
        notifyClick()
    }
    fun adClose() {
        // The close is notified before the ad is released.
        notifyAdClose()
        releaseAd()
    }
    fun startPlaying() {
        // Incremented before the start is notified; this is the count checkFrequency compares
        // against the cap.
        FileUtil.incrementInHouseAdFrequency(mUserAdId)
        notifyStartPlaying()
    }
    fun finishPlaying() {
        notifyFinishPlaying()
    }
    fun failedPlaying(movieErrorCode: Int = 0, errorMessage: String = "") {
        // The error code 200 and INTERNAL_ERROR are fixed; only the movie code and message vary.
        notifyPlayingFailure(movieErrorCode, errorMessage, 200, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
    }
    // <-- カスタム実装

    // 広告が見れるかの確認(最大コマ数を超えていないか)
    fun checkFrequency(): Boolean {
        if (playbackFrequency == 0) {
            return true
        }
        val todayDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()).toString()
        return if (todayDate == FileUtil.getInHouseAdLastImpDate()) {
            val frequency = FileUtil.getInHouseAdFrequency(mUserAdId)
            LogUtil.v("cytazo", getLogPrefix() + " : check frequency count $frequency, max: $playbackFrequency")
            frequency < playbackFrequency
        } else {
            FileUtil.removeInHouseAdLastImpDate()
            true
        }
    }

    fun preparedAdList(): ArrayList<File> {
        // Empty when no manager exists, which makes isPrepared false.
        return adDownloadManager?.existPrepareAdList() ?: arrayListOf()
    }

    fun isSkipEnable(): Boolean {
        // Needs both a positive skipSec and the base class's isSkippable().
        return skipSec > 0 && isSkippable()
    }

    // カスタム実装 -->
    fun sendDisplayedCloseButtonEvent() {
        // Events are arrays of {"key","value"} objects with string values.
        val dataArray = JSONArray()
            .put(JSONObject().put("key", "result").put("value", "displayed_close_button"))
        CytazoEventTracker.sendInfo(getMediatorCommon(), "image_reward_ui", dataArray, adNetworkKey)
    }
    // <-- カスタム実装

    // カスタム実装 -->
    fun sendPlayedIntervalEvent(playedInterval: Int) {
        val dataArray = JSONArray()
            .put(JSONObject().put("key", "time").put("value", playedInterval.toString()))
        CytazoEventTracker.sendInfo(getMediatorCommon(), "played_interval", dataArray, adNetworkKey)
    }
    // <-- カスタム実装

    // カスタム実装 -->
    fun sendImageRewardDownloadSuccess(response: CytazoAdDownloadManager.Response) {
        // The index sent is the position of this URL, because the listener increments
        // downloadIndex only after this call.
        val dataArray = JSONArray()
            .put(JSONObject().put("key", "result").put("value", "OK"))
            .put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
            .put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
            .put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
            .put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
            .put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        // Cache-file details are appended only when the conversion returns an object.
        CytazoAdDownloadManager.convertContentsCacheFileJsonObject(response.contentFilePath)
            ?.let { dataArray.put(it) }
        sendImageRewardEvent(dataArray)
    }
    // <-- カスタム実装

    // カスタム実装 -->
    fun sendImageRewardDownloadFailed(response: CytazoAdDownloadManager.Response) {
        // Unlike the success event, this adds the failure reason and the partially downloaded
        // size.
        val dataArray = JSONArray()
            .put(JSONObject().put("key", "result").put("value", "NG"))
            .put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
            .put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
            .put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
            .put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
            .put(JSONObject().put("key", "fail_reason").put("value", response.errorMessage))
            .put(JSONObject().put("key", "downloaded_contents_size").put("value", response.downloadedContentsSize.toString()))
            .put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        sendImageRewardEvent(dataArray)
    }
    // <-- カスタム実装

    // カスタム実装 -->
    fun sendImageRewardDownloadCache(contentsUrl: String, contentFilePath: File?) {
        // Called both for the manager's cached responses and for the pre-check hit in
        // downloadNextContent; no index is included.
        val dataArray = JSONArray()
            .put(JSONObject().put("key", "result").put("value", "Cached"))
            .put(JSONObject().put("key", "contents_url").put("value", contentsUrl))
        CytazoAdDownloadManager.convertContentsCacheFileJsonObject(contentFilePath)
            ?.let { dataArray.put(it) }
        sendImageRewardEvent(dataArray)
    }
    // <-- カスタム実装

    // カスタム実装 -->
    fun sendApplicationStateEvent(isForeground: Boolean) {
        // Records whether the app moved to the foreground or the background.
        val dataArray = JSONArray()
            .put(JSONObject().put("key", "result").put("value", if (isForeground) "foreground" else "background"))
        CytazoEventTracker.sendInfo(getMediatorCommon(), "application_state", dataArray, adNetworkKey)
    }
    // <-- カスタム実装
}
