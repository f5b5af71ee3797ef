/*
 * Starts the Pangle SDK, loads a PAGAppOpenAd and shows it on the current activity. initWorker
 * checks the appid and ad_slot_id extras. preload creates a load listener once and requests an ad
 * with a timeout in milliseconds. A loaded ad is kept in appOpenAd, which isPrepared checks and
 * play consumes. The interaction callback maps show, show-failure and dismissal onto the base
 * worker's notifications. The companion keeps the last worker that showed an ad, so
 * checkMissingCloseCallback can send it a close.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

internal class AppOpenAdWorker_Pangle(private val adNetworkKey: String) : AppOpenAdWorker() {
    /**
     * Read in initWorker and kept even when validation fails there; preload and isPrepared check
     * it before doing anything.
     */
    private var adSlotId: String? = null
    /**
     * Set only by onAdLoaded with a non-null ad; cleared by play and destroy.
     */
    private var appOpenAd: PAGAppOpenAd? = null
    private var loadListener: PAGAppOpenAdLoadListener? = null
    private var playListener: PAGAppOpenAdInteractionCallback? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Pangle"

    override fun isProvideTestMode(): Boolean = false

    override fun isCheckParams(bundle: Bundle?): Boolean =
        AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.PANGLE)

    override fun initWorker() {
        LogUtil.d("cytazo", "${logPrefix()}: init")

        CytazoSdk.getAppContext()?.let { application ->
            val appId = extras?.getString("appid")
            // Assigned before the check, so a blank value stays stored after a failed init and
            // preload then skips loading.
            adSlotId = extras?.getString("ad_slot_id")
            if (appId.isNullOrBlank() || adSlotId.isNullOrBlank()) {
                val msg = "${logPrefix()}: init is failed. app_id or ad_slot_id is empty"
                LogUtil.e("cytazo", msg)
                CytazoEventTracker.sendSevereError(info = mGetInfo, errMsg = msg)
                return
            }

            FileUtil.saveAdnwState(mWorkerTag, adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            val config = PAGConfig.Builder().apply {
                appId(appId)
                useTextureView(true)
                // AdNetworkSetting.setPangle receives the builder together with the test-mode flag
                // before build.
                AdNetworkSetting.setPangle(this, mIsTestMode)
            }.build()

            PAGSdk.init(application, config, object : PAGSdk.PAGInitCallback {
                override fun success() {
                    // Set only on success; fail resets the state but leaves mIsSdkInitialized
                    // unchanged.
                    mIsSdkInitialized = true
                    FileUtil.saveAdnwState(mWorkerTag, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("cytazo", "${logPrefix()}: PAGInitCallback.success")
                }

                override fun fail(code: Int, msg: String?) {
                    FileUtil.saveAdnwState(mWorkerTag, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("cytazo", "${logPrefix()}: PAGInitCallback.fail code: $code, message: $msg")
                }
            })
            // A null version from the SDK becomes "".
            mSdkVersion = PAGSdk.getSDKVersion() ?: ""
            LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        }
    }

    override fun preload() {
        // App Open Ad
        if (!adSlotId.isNullOrBlank()) {
            if (loadListener == null) {
                loadListener = object : PAGAppOpenAdLoadListener {
                    override fun onAdLoaded(openAd: PAGAppOpenAd?) {
                        LogUtil.d("cytazo", "${logPrefix()}: PAGAppOpenAdLoadListener.onAdLoaded")

                        // A null ad is ignored: neither success nor error is reported.
                        if (openAd != null) {
                            appOpenAd = openAd
                            notifyLoadSuccess()
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        LogUtil.d("cytazo", "${logPrefix()}: PAGAppOpenAdLoadListener.onError code: $code, message: $msg")

                        notifyLoadError(code, msg)
                    }
                }
            }
            loadListener?.let { loadListener ->
                super.preload()
                val request = PAGAppOpenRequest()
                // 設定値のタイムアウト秒数(未設定時は3秒)をミリ秒で指定
                (mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: 3).also { timeout ->
                    request.setTimeout(timeout * 1000)
                }
                PAGAppOpenAd.loadAd(adSlotId, request, loadListener)
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Becomes false after play clears appOpenAd, and stays false until the next successful
        // load.
        val result = !adSlotId.isNullOrBlank() && appOpenAd != null
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $result")
        return result
    }

    override fun play() {
        super.play()
        // With no loaded ad or no current activity, nothing is shown and mIsPlaying is unchanged,
        // but appOpenAd is still cleared below.
        appOpenAd?.let { appOpenAd ->
            CytazoSdk.getCurrentActivity()?.let { activity ->
                mIsPlaying = true

                if (playListener == null) {
                    playListener = object : PAGAppOpenAdInteractionCallback() {
                        override fun onAdShowed() {
                            LogUtil.d("cytazo", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdShowed")

                            notifyPlaySuccess()
                            // checkMissingCloseCallbackで参照する
                            currentWorker = this@AppOpenAdWorker_Pangle
                        }

                        override fun onAdShowFailed(error: PAGErrorModel) {
                            LogUtil.d("cytazo", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdShowFailed " +
                                    "errorCode: ${error.errorCode}, errorMessage: ${error.errorMessage}")

                            notifyPlayFail(error.errorCode, error.errorMessage, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
                        }

                        override fun onAdClicked() {
                            LogUtil.d("cytazo", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdClicked")
                        }

                        override fun onAdDismissed() {
                            LogUtil.d("cytazo", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdDismissed")

                            // Dismissal reports the end of play first, then the close.
                            onPlayEnded()
                            notifyAdClose()
                        }
                    }
                }

                appOpenAd.setAdInteractionListener(playListener)
                appOpenAd.show(activity)
            }
        }
        // Clearing the ad after show means each loaded ad can be played at most once, and a new
        // preload is needed.
        appOpenAd = null
    }

    override fun destroy() {
        // Neither adSlotId nor the companion's currentWorker is reset here.
        super.destroy()
        loadListener = null
        playListener = null
        appOpenAd = null
    }

    companion object {
        /**
         * Shared by all instances; holds the worker whose ad most recently reached onAdShowed.
         */
        @JvmField var currentWorker: AppOpenAdWorker_Pangle? = null

        // TTAppOpenAdActivity が閉じられた時、表示中のワーカーに閉じる通知を送る
        @JvmStatic
        fun checkMissingCloseCallback(clsName: String?) {
            // Only an exact class-name match sends notifyAdClose, but every call clears
            // currentWorker, so this path sends at most one close for each show.
            if ("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity" == clsName) {
                currentWorker?.notifyAdClose()
            }
            currentWorker = null
        }
    }
}
