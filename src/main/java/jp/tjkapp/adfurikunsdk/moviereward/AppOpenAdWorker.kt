/*
 * Creates and drives app-open ad workers for one ad network each. The companion maps an ad network
 * key to a network name, checks that the network's SDK class is present, and builds the matching
 * subclass by reflection. After creation, init must run before preload or play: it stores the
 * info, tag, order and logo, builds the AppOpenAdData, and then calls the subclass's initWorker.
 * Subclasses report SDK events through the notify methods, which send tracking events, post
 * listener callbacks to the main-thread handler and record times with FileUtil. preload sets
 * loadStartTime for the load-time figure, and play resets closeNotified so each play reports at
 * most one close.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.annotation.Keep

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

/**
 * アプリオープン用アドネットワークワーカー共通クラス
 **/
internal abstract class AppOpenAdWorker : AdNetworkWorkerCommon() {

    interface WorkerListener {
        fun onLoadSuccess(adNetworkKey: String?)
        fun onLoadFail(adNetworkError: AdNetworkError?)
        fun onAdClose(adData: AppOpenAdData)
        fun onStartPlaying(adData: AppOpenAdData)
        fun onFailedPlaying(adData: AppOpenAdData, error: CytazoMovieError?)
    }

    companion object {
        @SuppressLint("PrivateApi")
        fun createWorker(adNetworkKey: String): AppOpenAdWorker? {
            var worker: AppOpenAdWorker? = null
            try {
                val workerName = getEnableOpenAdsWorkerName(adNetworkKey)
                if (workerName.isNotBlank()) {
                    LogUtil.d("cytazo", "AppOpenAdWorker_ workerName[$workerName]")
                    // The subclass needs a public constructor taking a single String, which
                    // receives the key; for example "6019" resolves to AppOpenAdWorker_AdMob,
                    // which is built with "6019".
                    val target = Class.forName(workerName).getConstructor(String::class.java).newInstance(adNetworkKey)
                    if (target is AppOpenAdWorker) {
                        worker = target
                    }
                } else {
                    LogUtil.e("cytazo", "createWorker $adNetworkKey: sdk not found.")
                }
            } catch (e: Exception) {
                LogUtil.e("cytazo", "createWorker failed. $adNetworkKey")
            }

            return worker
        }

        @Keep
        fun convertAdNetworkKeyToName(adNetworkKey: String): String {
            // アドネットワークキーに対応するアドネットワーク名を返す。該当なしは空文字。
            return when (adNetworkKey) {
                // AdMob
                "6019",
                "6060",
                "6220" -> "AdMob"
                // Mintegral
                "6120",
                "6121",
                "6122",
                "6123",
                "6124",
                "6125",
                "6126",
                "6127",
                "6128",
                "6129" -> "Mintegral"
                // Pangle
                "6017",
                "6090",
                "6091",
                "6092",
                "6093",
                "6094",
                "6095",
                "6096",
                "6097",
                "6098" -> "Pangle"
                else -> ""
            }
        }

        /**
         * For example "6120" maps to Mintegral, so isEnable checks com.mbridge.msdk.MBridgeSDK and
         * the result is "<this package>.AppOpenAdWorker_Mintegral". Passing checkSdkEnabled =
         * false skips the SDK check and only resolves the name.
         */
        fun getEnableOpenAdsWorkerName(adNetworkKey: String, checkSdkEnabled: Boolean = true): String {
            // An unknown key gives two empty strings, so the blank workerName below forces an
            // empty result.
            val (workerName: String, checkClass: String) = when (convertAdNetworkKeyToName(adNetworkKey)) {
                "AdMob" -> arrayOf("AdMob", "com.google.android.gms.ads.admanager.AdManagerAdView")
                "Mintegral" -> arrayOf("Mintegral", "com.mbridge.msdk.MBridgeSDK")
                "Pangle" -> arrayOf("Pangle", "com.bytedance.sdk.openadsdk.api.init.PAGSdk")
                else -> arrayOf("", "")
            }

            // When checkSdkEnabled is true, isEnable runs first, even for unknown keys with an
            // empty class name, and the blank-name test decides the result.
            return if (
                (checkSdkEnabled && !AdNetworkWorkerCommon.isEnable(adNetworkKey, checkClass)) ||
                workerName.isBlank()
            ) {
                ""
            } else
                "${AppOpenAdWorker::class.java.`package`?.name}.AppOpenAdWorker_$workerName"
        }
    }

    /**
     * Built in init. It is null before init and after destroy, so readers go through
     * getAppOpenAdData, which falls back to a fresh object.
     */
    private var adData: AppOpenAdData? = null
    var workerListener: WorkerListener? = null
    var mGetInfo: GetInfo? = null
    /**
     * Epoch milliseconds of the last preload; notifyLoadSuccess subtracts it to get the load time.
     */
    private var loadStartTime: Long = 0L
    /**
     * Guards notifyAdClose so the close is reported only once per play; play sets it back to
     * false.
     */
    private var closeNotified: Boolean = false

    @DrawableRes
    var mAppLogoIcon: Int? = null

    override fun destroy() {
        super.destroy()
        // The posted callbacks read workerListener when they run, so a callback still queued after
        // destroy finds null and does nothing.
        workerListener = null

        mGetInfo = null
        adData = null
    }

    /**
     * The base always reports ready; AdMob overrides this with a check on its loaded ad.
     */
    override fun isPrepared(): Boolean = true

    override fun isSdkInitialized(): Boolean = getMIsSdkInitialized()

    fun init(
        info: AdInfoDetail?,
        getInfo: GetInfo?,
        workerTag: String?,
        originalAdNetworkName: String?,
        adOrder: Int,
        @DrawableRes appLogoIcon: Int?
    ) {
        CytazoDebugLogEventManager.addDebugLogEvent(
                mWorkerTag,
                "appopenad worker init called. adNetworkKey: " + getAdNetworkKey()
        )

        // Common setup and the ad info come first, and initWorker comes last, so the subclass can
        // read mGetInfo, mWorkerTag and the other fields set here.
        initCommon(info)
        setMAdInfoDetail(info)
        this.mGetInfo = getInfo
        // Falls back to 0 when getInfo or its ad info is null.
        this.initializeInterval = this.mGetInfo?.getAdInfo()?.adnwInitializeInterval ?: 0
        this.mWorkerTag = workerTag ?: ""
        this.mOriginalAdNetworkName = originalAdNetworkName ?: ""
        this.mAdOrder = adOrder
        this.adData = AppOpenAdData(workerTag, getAdNetworkKey(), getAdNetworkName())
        this.mAppLogoIcon = appLogoIcon
        initWorker()
    }

    override fun preload() {
        CytazoDebugLogEventManager.addDebugLogEvent(
                mWorkerTag,
                "appopenad preload init called. adNetworkKey: " + getAdNetworkKey()
        )

        // アド・ルックアップIDの作成
        createLookupId()

        // Subclasses call super.preload just before they request an ad, so this time marks the
        // start of the request.
        this.loadStartTime = System.currentTimeMillis()

        CytazoEventTracker.sendAdLookup(mAdNetworkKey = getAdNetworkKey(), getInfo = this.mGetInfo)
    }

    override fun play() {
        super.play()
        CytazoDebugLogEventManager.addDebugLogEvent(
                mWorkerTag,
                "appopenad play init called. adNetworkKey: " + getAdNetworkKey()
        )

        // ファイル・ステータス・完了時刻の削除
        FileUtil.clearFullscreenAdStatusTime(mWorkerTag)
        // Reset so the close of this play is reported even after an earlier close set the guard.
        closeNotified = false
    }

    fun getAppOpenAdData(): AppOpenAdData {
        return adData ?: AppOpenAdData(mWorkerTag, getAdNetworkKey(), getAdNetworkName())
    }

    open fun notifyLoadSuccess() {
        // Integer division truncates, so a 2500 ms load is reported as 2.
        val loadingTime = (System.currentTimeMillis() - this.loadStartTime) / 1000 // 秒で取得

        // ready, fill
        CytazoEventTracker.sendAdReady(
                mAdNetworkKey = getAdNetworkKey(),
                retryCount = 0,
                loadingTime = loadingTime,
                getInfo = this.mGetInfo
        )
        CytazoEventTracker.sendAdFill(getInfo = this.mGetInfo)

        // Unlike the play callbacks, this is called directly on the current thread and is not
        // posted.
        workerListener?.onLoadSuccess(adNetworkKey = getAdNetworkKey())
    }

    open fun notifyLoadError(code: Int?, message: String?) {
        workerListener?.onLoadFail(adNetworkError = AdNetworkError(getAdNetworkKey(), code, message))
    }

    open fun notifyPlaySuccess() {
        LogUtil.i(
                "cytazo",
                "onStartPlaying: [コールバック]動画視聴開始(アドネットワーク:$mOriginalAdNetworkName, アドネットワークキー:${getAdNetworkKey()})"
        )

        // The close event sends the impression lookup id as its uuid, so copying it here ties that
        // close to this impression.
        setMImpressionLookupId(getMLookupId())

        onPlayStarted()
        CytazoEventTracker.sendVideoImpression(
                mAdNetworkKey = getAdNetworkKey(),
                mCustomParam = getCustomParams(),
                getInfo = mGetInfo
        )

        // If mainThreadHandler is null, the listener is not called, but the start time is still
        // recorded below.
        CytazoSdk.mainThreadHandler?.post {
            workerListener?.onStartPlaying(getAppOpenAdData())
        }
        FileUtil.setPlayStartTimeInfo(appId = mWorkerTag, adnwKey = getAdNetworkKey())
    }

    open fun notifyPlayFail(
            code: Int = 0,
            message: String? = "",
            errorType: CytazoMovieError.MovieErrorType
    ) {
        // The AdMob dismissal handler reads this flag to skip onPlayEnded after a show failure.
        setMIsFailedPlaying(true)

        CytazoEventTracker.sendVideoError(
                mAdNetworkKey = getAdNetworkKey(),
                errorInfo = EventErrorInfo("play_error", code, message),
                getInfo = this.mGetInfo,
                uuid = getMLookupId()
        )

        CytazoSdk.mainThreadHandler?.post {
            // The movie error wraps a single AdNetworkError that carries this worker's key, code
            // and message.
            workerListener?.onFailedPlaying(getAppOpenAdData(), CytazoMovieError(errorType, listOf(AdNetworkError(getAdNetworkKey(), code, message))))
        }
        FileUtil.setPlayFailTimeInfo(appId = mWorkerTag, adnwKey = getAdNetworkKey())
    }

    open fun notifyAdClose() {
        // コールバックが複数回投げられないようガードを掛けた
        if (closeNotified) {
            // Any repeat close, for example from a second SDK callback, stops here before logging,
            // tracking or the listener.
            return
        }
        closeNotified = true

        LogUtil.i(
                "cytazo",
                "onAdClose: [コールバック]広告を閉じた(アドネットワーク:$mOriginalAdNetworkName, アドネットワークキー:${getAdNetworkKey()})"
        )

        // The uuid is the id saved in notifyPlaySuccess, not the current lookup id.
        CytazoEventTracker.sendVideoClose(
                mAdNetworkKey = getAdNetworkKey(),
                mCustomParam = getCustomParams(),
                getInfo = mGetInfo,
                uuid = getMImpressionLookupId(),
        )

        CytazoSdk.mainThreadHandler?.post {
            workerListener?.onAdClose(getAppOpenAdData())
        }
        FileUtil.setCloseTimeInfo(appId = mWorkerTag, adnwKey = getAdNetworkKey())
    }
}
