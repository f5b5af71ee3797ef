/*
 * Connects the Vungle ad SDK to this worker's lifecycle. initWorker reads application_id and
 * placement_reference_id from adNetworkParams, saves an INITIALIZING state and starts the Vungle
 * SDK unless it is already running. loadAd then builds an interstitial or rewarded fullscreen ad
 * for that placement and loads it, and play shows it once canPlayAd is true. All Vungle callbacks
 * arrive through one listener, which passes load, start, reward, failure and close events to the
 * base class only when the event's placementId matches the stored placement. The placement id is
 * filled in only by initWorker, so initWorker has to run before loadAd and play.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/**
 * Vungleへのアクセスクラス
 * AdNetworkWorkerを継承
 */
class AdNetworkWorker_Vungle(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Set by initWorker and used as the filter in every listener callback, so events for any other
     * placement id are ignored.
     */
    var placementReferenceId: String? = null
    /**
     * Holds only the latest ad; each loadAd replaces it, and isPrepared and play look only at this
     * instance.
     */
    var fullscreenAd: BaseFullscreenAd? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }
    override fun getAdNetworkName() = "Vungle"

    override fun isSdkInitialized(): Boolean {
        // Both checks are needed: the worker's own flag is set only once this worker has seen init
        // succeed or found the SDK already running, while VungleAds.isInitialized reflects the
        // SDK's process-wide state.
        return (mIsSdkInitialized && VungleAds.isInitialized())
    }

    override fun initWorker() {

        LogUtil.d("cytazo", "${logPrefix()} : Vungle init")

        CytazoSdk.getAppContext()?.apply {

            // A missing application_id ends init here with a failure notice, before any state is
            // saved.
            val appId = adNetworkParams?.getString("application_id") ?: run {
                val errorMsg = "${logPrefix()}: init is failed. application_id is empty"
                LogUtil.d("cytazo", errorMsg)
                notifyInitFailed(errorMsg)
                return
            }

            placementReferenceId = adNetworkParams?.getString("placement_reference_id")
            // isNullOrBlank rejects null, "" and whitespace-only ids alike; the SDK is then never
            // started.
            if (placementReferenceId.isNullOrBlank()) {
                val errorMsg = "${logPrefix()}: init is failed. placement_id is empty"
                LogUtil.d("cytazo", errorMsg)
                notifyInitFailed(errorMsg)
                return
            }

            // INITIALIZING is saved before the SDK starts; both init callbacks and the
            // already-initialized branch reset it to NOTHING.
            FileUtil.saveAdnwState(cytazoAppId, getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
            AdNetworkSetting.setVungle()

            // The SDK is process-wide, so if it is already running, this worker only marks itself
            // initialized and makes no second init call.
            if (!VungleAds.isInitialized()) {
                VungleAds.init(this, appId, object : InitializationListener {
                    // On error mIsSdkInitialized stays false, so isSdkInitialized keeps returning
                    // false; this path only logs and sends no failure notice.
                    override fun onError(vungleError: VungleError) {
                        FileUtil.saveAdnwState(cytazoAppId, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                        LogUtil.e(
                            "cytazo",
                            "${logPrefix()}: InitializationListener.onError"
                                    + ", reason: ${vungleError.localizedMessage}"
                        )
                    }

                    override fun onSuccess() {
                        mIsSdkInitialized = true
                        FileUtil.saveAdnwState(cytazoAppId, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                        LogUtil.d(
                            "cytazo",
                            "${logPrefix()}: InitializationListener.onSuccess"
                        )
                    }
                })
            } else {
                FileUtil.saveAdnwState(cytazoAppId, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                mIsSdkInitialized = true
            }

            // Read straight after init is requested rather than in onSuccess, so it is taken
            // whether or not the asynchronous init has finished.
            mSdkVersion = VungleAds.getSdkVersion()
            LogUtil.d(
                "cytazo",
                "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}"
            )
        }
    }

    override fun isProvideTestMode() = false

    override fun isPrepared(): Boolean {
        // canPlayAd on the current ad is the readiness test; a null fullscreenAd makes the
        // comparison false.
        val ret = (placementReferenceId != null && VungleAds.isInitialized() && (fullscreenAd?.canPlayAd() == true))
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $ret")
        return ret
    }

    override fun isCheckParams(adNetworkClientParams: Bundle?) = AdNetworkSetting.isCheckParams(
        adNetworkClientParams, CytazoAdNetwork.AdNetwork.VUNGLE
    )

    override fun loadAd() {
        super.loadAd()
        CytazoSdk.getAppContext()?.run {
            // A new ad object and a new listener are made on every load, so the previous ad is
            // dropped rather than reloaded.
            fullscreenAd = if (isInterstitial()) {
                InterstitialAd(this, placementReferenceId ?: "").apply { adListener = createRewardedAdListener() }
            } else {
                RewardedAd(this, placementReferenceId ?: "").apply { adListener = createRewardedAdListener() }
            }
            fullscreenAd?.load()
        }
    }

    override fun play() {
        super.play()
        placementReferenceId?.also {
            // mIsPlaying is set whenever a placement id exists; the ad's play is called only if
            // canPlayAd is true.
            mIsPlaying = true
            fullscreenAd?.takeIf { it.canPlayAd() }?.play()
        }
    }

    fun createRewardedAdListener(): RewardedAdListener = object : RewardedAdListener {

        override fun onAdClicked(baseAd: BaseAd) {
            LogUtil.d("cytazo", "${logPrefix()}: RewardedAdListener.onAdClicked")
        }

        override fun onAdEnd(baseAd: BaseAd) {
            LogUtil.d("cytazo", "${logPrefix()}: RewardedAdListener.onAdEnd")
            // Interstitials report completion here because only rewarded ads report it in
            // onAdRewarded. Close is then notified before finishPlayback.
            placementReferenceId?.takeIf { it.isNotBlank() && it == baseAd.placementId }?.run {
                if (isInterstitial()) {
                    // インタースティシャルは終了時に再生完了を通知する
                    notifyFinishPlaying()
                }
                notifyAdClose()
                finishPlayback()
            }
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            LogUtil.e("cytazo", "${logPrefix()}: RewardedAdListener.onAdFailedToLoad baseAd.placementId:${baseAd.placementId}")
            LogUtil.e("cytazo", "$adError")
            placementReferenceId?.takeIf { it.isNotBlank() && it == baseAd.placementId }?.run {
                // The error is both stored through addLoadError and sent on through
                // notifyLoadFailed, each with the Vungle error code and message.
                addLoadError(AdNetworkError(getAdNetworkKey(), adError.code, adError.localizedMessage))
                notifyLoadFailed(getAdNetworkKey(), adError.code, adError.localizedMessage, true)
            }
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            LogUtil.d(
                "cytazo",
                "${logPrefix()}: RewardedAdListener.onAdFailedToPlay, reason: ${adError.localizedMessage}"
            )
            placementReferenceId?.takeIf { it.isNotBlank() && it == baseAd.placementId }?.run {
                // Every play failure is reported as INTERNAL_ERROR, and a null message becomes "".
                notifyFailedPlaying(adError.code, adError.localizedMessage ?: "", 0, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
            }
        }

        override fun onAdImpression(baseAd: BaseAd) {
            LogUtil.d("cytazo", "${logPrefix()}: RewardedAdListener.onAdImpression")
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            LogUtil.d("cytazo", "${logPrefix()}: RewardedAdListener.onAdLeftApplication")
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            LogUtil.d(
                "cytazo",
                "${logPrefix()}: RewardedAdListener.onAdLoaded baseAd.placementId:${baseAd.placementId}, baseAd.creativeId:${baseAd.creativeId}"
            )
            placementReferenceId?.takeIf { it.isNotBlank() && it == baseAd.placementId }?.run {
                notifyPrepareSuccess()
            }
            // creativeId is stored for every loaded ad, outside the placement check.
            creativeId = baseAd.creativeId
        }

        override fun onAdRewarded(baseAd: BaseAd) {
            LogUtil.d("cytazo", "${logPrefix()}: RewardedAdListener.onAdRewarded")
            placementReferenceId?.takeIf { it.isNotBlank() && it == baseAd.placementId }?.run {
                // For rewarded ads the reward event counts as playback completion.
                notifyFinishPlaying()
            }
        }

        override fun onAdStart(baseAd: BaseAd) {
            LogUtil.d("cytazo", "${logPrefix()}: RewardedAdListener.onAdStart")
            placementReferenceId?.takeIf { it.isNotBlank() && it == baseAd.placementId }?.run {
                handleAdStart()
            }
        }
    }
}
