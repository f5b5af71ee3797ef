/*
 * Runs Pangle rewarded video ads as an RTB ad network worker. initWorker reads "appid" and
 * "ad_slot_id" from rtbContent, starts PAGSdk asynchronously and records the network state as
 * INITIALIZING and then NOTHING. loadAd requests an ad with the "adm" value and stores the loaded
 * ad, which isPrepared then reports as ready. play shows that stored ad once through a shared
 * interaction callback and clears it, so each play needs a fresh load. destroy drops the listeners
 * and the ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest

/**
 * RtbPangle SDKのアドネットワークライブラリ
 */
open class AdNetworkWorker_RtbPangle(adNetworkKey: String) :
    AdNetworkWorker_RtbBase(adNetworkKey) {

    // ---------------------------------------------------------------------------------------------
    // Declaration
    // ---------------------------------------------------------------------------------------------
    override fun getAdNetworkName(): String = "Pangle"

    /**
     * Keeps the constructor key so that getAdNetworkKey returns exactly what the worker was built
     * with.
     */
    private val mAdNetworkKey: String = adNetworkKey

    override fun getAdNetworkKey(): String = mAdNetworkKey

    /**
     * Set only in initWorker when "appid" exists; while it is null or blank, loadAd does nothing.
     */
    private var adSlotId: String? = null
    /**
     * Non-null only from onAdLoaded until the next play or destroy; isPrepared depends on this.
     */
    private var rewardedAd: PAGRewardedAd? = null

    /**
     * Both listeners are created on first use and reused for later loads and plays; destroy clears
     * them, so a new one is built next time.
     */
    private var loadListener: PAGRewardedAdLoadListener? = null
    private var playListener: PAGRewardedAdInteractionCallback? = null

    // ---------------------------------------------------------------------------------------------
    // Initialize & Finalize
    // ---------------------------------------------------------------------------------------------
    override fun initWorker() {
        super.initWorker()
        LogUtil.d("cytazo", "${workerName()}: init")
        // Without an app context this returns before any failure is notified and before the SDK
        // version is recorded.
        val context = CytazoSdk.appContext ?: return

        // A missing "appid" fails init and also skips recording the SDK version below.
        val appId = rtbContent?.adValues?.get("appid")
        if (appId == null) {
            val errMsg = "${workerName()}: init is failed. app_id is empty"
            LogUtil.e("cytazo", errMsg)
            notifyInitFailed(errMsg)
        } else {
            adSlotId = rtbContent?.adValues?.get("ad_slot_id")
            // Rejects null, empty and whitespace-only slot ids alike.
            if (adSlotId.isNullOrBlank()) {
                val errMsg = "${workerName()}: init is failed. ad_slot_id is empty"
                LogUtil.e("cytazo", errMsg)
                notifyInitFailed(errMsg)
            } else {
                // Marked INITIALIZING before the async init; both callbacks reset the state to
                // NOTHING, so a failed init does not leave it stuck.
                FileUtil.saveAdnwState(stateContext, adNetworkKey, FileUtil.AdnwState.INITIALIZING)
                val initPangle = PAGConfig.Builder().apply {
                    appId(appId)
                    useTextureView(true)
                    setAdxId("302")
                    setUserData(AdNetworkSetting.createPangleUserDate())
                    AdNetworkSetting.setPangle(this, mIsTestMode)
                }.build()

                PAGSdk.init(
                    context, initPangle,
                    object : PAGSdk.PAGInitCallback {
                        override fun success() {
                            // Only the success path sets mIsSdkInitialized.
                            mIsSdkInitialized = true
                            FileUtil.saveAdnwState(
                                stateContext,
                                adNetworkKey,
                                FileUtil.AdnwState.NOTHING
                            )
                            LogUtil.d("cytazo", "${workerName()}: PAGInitCallback.success")
                        }

                        // Failure only resets state and logs; notifyInitFailed is not called here.
                        override fun fail(code: Int, msg: String?) {
                            FileUtil.saveAdnwState(
                                stateContext,
                                adNetworkKey,
                                FileUtil.AdnwState.NOTHING
                            )
                            LogUtil.e("cytazo", "${workerName()}: PAGInitCallback.fail code: $code, message: $msg")
                        }
                    }
                )
            }
            // Reached whenever "appid" exists, even if the slot id was rejected; a null version is
            // stored as an empty string.
            val sdkVersion = PAGSdk.getSDKVersion() ?: ""
            mSdkVersion = sdkVersion
            LogUtil.d("cytazo", "${workerName()}: >>>>>> sdk_version:$mSdkVersion")
        }
    }

    override fun destroy() {
        super.destroy()

        // Drops the listeners and the stored ad so none of them outlives the worker.
        loadListener = null
        playListener = null

        rewardedAd = null
    }

    // ---------------------------------------------------------------------------------------------
    // Playing
    // ---------------------------------------------------------------------------------------------
    override fun play() {
        super.play()
        val currentActivity = CytazoSdk.currentActivity ?: return

        // Set to true even when no ad is stored, in which case nothing is shown.
        mIsPlaying = true

        rewardedAd?.let { ad ->
            val playListener = playListener ?: object : PAGRewardedAdInteractionCallback() {
                override fun onAdShowed() {
                    LogUtil.d("cytazo", "${workerName()}: PAGRewardedAdInteractionListener.onAdShowed")

                    // Playback is reported as started when the ad is displayed.
                    startPlaying()
                }

                override fun onAdClicked() {
                    LogUtil.d("cytazo", "${workerName()}: PAGRewardedAdInteractionListener.onAdClicked")
                }

                override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
                    LogUtil.d("cytazo", "${workerName()}: PAGRewardedAdInteractionListener.onUserEarnedReward")

                    // Playback is reported as finished when the reward is earned, not when the ad
                    // closes; closing is reported separately by onAdDismissed.
                    finishPlaying()
                }

                override fun onUserEarnedRewardFail(errModel: PAGErrorModel) {
                    LogUtil.d(
                        "cytazo", "${workerName()}: " +
                            "PAGRewardedAdInteractionListener.onUserEarnedRewardFail " +
                            "code:${errModel.errorCode}, message: ${errModel.errorMessage}"
                    )

                    // A null error message is passed on as an empty string.
                    failedPlaying(errModel.errorCode, errModel.errorMessage ?: "")
                }

                override fun onAdDismissed() {
                    LogUtil.d("cytazo", "${workerName()}: PAGRewardedAdInteractionListener.onAdDismissed")
                    // Closing is reported here, independently of whether a reward was earned.
                    adClose()
                }

                override fun onAdShowFailed(errModel: PAGErrorModel) {
                    LogUtil.d(
                        "cytazo", "${workerName()}: " +
                            "PAGRewardedAdInteractionListener.onAdShowFailed " +
                            "code:${errModel.errorCode}, message: ${errModel.errorMessage}"
                    )

                    // A failed show is reported like a failed reward, with the same code and
                    // message handling.
                    failedPlaying(errModel.errorCode, errModel.errorMessage ?: "")
                }
            }.also {
                this.playListener = it
            }

            // The callback is attached right before show so that every show event reaches this
            // worker.
            ad.adInteractionCallback = playListener
            ad.show(currentActivity)
        }
        // Cleared whether or not show succeeds, so an ad is shown at most once and isPrepared
        // returns false until the next load.
        rewardedAd = null
    }

    // ---------------------------------------------------------------------------------------------
    // Check
    // ---------------------------------------------------------------------------------------------
    override fun isPrepared(): Boolean {
        // The expiry and already-played checks take precedence over a stored ad.
        if (isAdExpired()) {
            LogUtil.d("cytazo", "${workerName()}: try isPrepared: ad is expired")
            return false
        }
        if (isAlreadyPlayed) {
            LogUtil.d("cytazo", "${workerName()}: try isPrepared: ad is already played")
            return false
        }
        val isPrepared = rewardedAd != null
        LogUtil.d("cytazo", "${workerName()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    /**
     * Always false, so this worker reports that it does not provide a test mode.
     */
    override fun isProvideTestMode(): Boolean = false

    override fun isCheckParams(adnParams: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(
            adnParams,
            CytazoAdNetwork.AdNetwork.RTB_PANGLE
        )
    }

    // ---------------------------------------------------------------------------------------------
    // Ad Loading
    // ---------------------------------------------------------------------------------------------
    final override fun loadAd() {
        // A null slot id is treated as empty; a blank id skips the load without notifying any
        // failure.
        val slotId = adSlotId ?: ""
        if (slotId.isNotBlank()) {
            val loadListener = loadListener ?: object : PAGRewardedAdLoadListener {
                override fun onError(code: Int, msg: String?) {
                    LogUtil.d("cytazo", "${workerName()}: " +
                        "PAGRewardedAdLoadListener.onError code=$code, message=$msg"
                    )

                    // Both failure paths receive the same code and message.
                    notifyLoadFail(adNetworkKey, code, msg, true)
                    notifyLoadError(AdNetworkError(adNetworkKey, code, msg))
                }

                override fun onAdLoaded(ad: PAGRewardedAd?) {
                    LogUtil.d("cytazo", "${workerName()}: PAGRewardedAdLoadListener.onAdLoaded")

                    // A null ad leads to neither a prepare success nor a failure notification.
                    ad?.let {
                        rewardedAd = it
                        notifyPrepareSuccess()
                    }
                }
            }.also {
                this.loadListener = it
            }
            val params = PAGRewardedRequest().apply {
                // A missing "adm" value is sent as an empty string.
                adString = rtbContent?.adValues?.get("adm") ?: ""
            }
            // Results arrive asynchronously in loadListener.
            PAGRewardedAd.loadAd(slotId, params, loadListener)
        }
    }
}
