/*
 * Drives one Zucks ad slot through load, readiness check, show and teardown, choosing on each call
 * between a fullscreen interstitial and a rewarded ad according to isInterstitial(). initWorker
 * must run first: it reads frame_id from the movie reward settings, and preload does nothing while
 * that value is blank. preload builds a new ad object with the current activity and one of two
 * cached listeners. Those listeners turn SDK callbacks into the base worker's notify calls for
 * prepare success, load fail, start, finish and close. isPrepared asks whichever ad object matches
 * the current mode, and destroy drops both ad objects and both listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import net.zucks.sdk.rewardedad.ZucksRewardedAd
import net.zucks.sdk.rewardedad.ZucksRewardedAdException
import net.zucks.view.AdFullscreenInterstitial

/**
 * ZucksのWorker（リワード）
 *
*/
internal class AdNetworkWorker_Zucks(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Rewarded ad from the last preload in rewarded mode; null until then and after destroy.
     */
    private var rewardedAd: ZucksRewardedAd? = null
    private var rewardedListener: ZucksRewardedAd.Listener? = null
    /**
     * Interstitial from the last preload in interstitial mode; null until then and after destroy.
     */
    private var interstitial: net.zucks.view.AdFullscreenInterstitial? = null
    private var interstitialListener: net.zucks.listener.AdFullscreenInterstitialListener? = null
    /**
     * Zucks frame identifier taken from the settings bundle; it stays an empty string when the key
     * is missing, and preload then does nothing.
     */
    private var frameId = ""

    /**
     * Creates the rewarded listener on first access and returns the same instance afterwards, so
     * every ZucksRewardedAd built by preload reports through one object until destroy clears it.
     */
    private val zucksRewardedListener: ZucksRewardedAd.Listener
        get() {
            if (rewardedListener == null) {
                rewardedListener = object : ZucksRewardedAd.Listener {
                    override fun onLoaded(zucksRewardedAd: ZucksRewardedAd) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onLoaded")
                        notifyPrepareSuccess()
                    }

                    override fun onLoadFailed(zucksRewardedAd: ZucksRewardedAd, zucksRewardedAdException: ZucksRewardedAdException) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onLoadFailed code: ${zucksRewardedAdException.code}")
                        // The SDK error code goes both to the load-fail report and to the
                        // AdNetworkError handed to the base worker.
                        sendLoadFail(adNetworkKey, zucksRewardedAdException.code, null, true)
                        notifyLoadFail(AdNetworkError(adNetworkKey, zucksRewardedAdException.code))
                    }

                    // For rewarded ads, the reward signal rather than onClosed marks playback as
                    // finished; a close without a reward only reports the close.
                    override fun onShouldReward(zucksRewardedAd: ZucksRewardedAd) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onShouldReward")
                        notifyFinishPlaying()
                    }

                    override fun onStarted(zucksRewardedAd: ZucksRewardedAd) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onStarted")
                        notifyStart()
                    }

                    override fun onClosed(zucksRewardedAd: ZucksRewardedAd) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onClosed")
                        // The close is reported before afterAdClose runs.
                        notifyAdClose()
                        afterAdClose()
                    }

                    // Clicks and opens are only logged, with no notify call.
                    override fun onClicked(zucksRewardedAd: ZucksRewardedAd) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onClicked")
                    }

                    override fun onOpened(zucksRewardedAd: ZucksRewardedAd) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onOpened")
                    }

                    override fun onPlaybackFailed(zucksRewardedAd: ZucksRewardedAd, zucksRewardedAdException: ZucksRewardedAdException) {
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: ZucksRewardedAd.Listener.onPlaybackFailed code: ${zucksRewardedAdException.code}")
                        notifyFailedPlaying(zucksRewardedAdException.code)
                    }
                }
            }
            return rewardedListener!!
        }

    /**
     * Built lazily and cached like the rewarded listener; each override calls the SDK base method
     * first, then logs and notifies.
     */
    private val zucksInterstitialListener: net.zucks.listener.AdFullscreenInterstitialListener
        get() {
            if (interstitialListener == null) {
                interstitialListener = object : net.zucks.listener.AdFullscreenInterstitialListener() {

                    override fun onReceiveAd() {
                        super.onReceiveAd()
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: AdFullscreenInterstitialListener.onReceiveAd")
                        notifyPrepareSuccess()
                    }

                    // This exception carries no code, so 0 is reported and the AdNetworkError is
                    // built from the key alone.
                    override fun onLoadFailure(adNetworkError: Exception?) {
                        super.onLoadFailure(adNetworkError)
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: AdFullscreenInterstitialListener.onLoadFailure")
                        sendLoadFail(adNetworkKey, 0, null, true)
                        notifyLoadFail(AdNetworkError(adNetworkKey))
                    }

                    override fun onShowAd() {
                        super.onShowAd()
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: AdFullscreenInterstitialListener.onShowAd")
                        notifyStart()
                    }

                    override fun onShowFailure(adNetworkError: Exception?) {
                        super.onShowFailure(adNetworkError)
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: AdFullscreenInterstitialListener.onShowFailure")
                        notifyFailedPlaying()
                    }

                    // The interstitial has no reward callback, so closing it counts as finishing
                    // playback: finish, then close, then afterAdClose, in that order.
                    override fun onCloseAd() {
                        super.onCloseAd()
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: AdFullscreenInterstitialListener.onCloseAd")
                        notifyFinishPlaying()
                        notifyAdClose()
                        afterAdClose()
                    }

                    // Display-rate cancels and taps are only logged.
                    override fun onCancelDisplayRate() {
                        super.onCancelDisplayRate()
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: AdFullscreenInterstitialListener.onCancelDisplayRate")
                    }

                    override fun onTapAd() {
                        super.onTapAd()
                        LogUtil.detail("cytazo",
                                "${logPrefix()}: AdFullscreenInterstitialListener.onTapAd")
                    }
                }
            }
            return interstitialListener!!
        }

    override fun getAdNetworkName(): String = "Zucks"

    override fun getAdNetworkKey(): String { return adNetworkKey }

    override fun isProvideTestMode(): Boolean { return false }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${logPrefix()}: init")
        // A bundle without frame_id yields an empty string, which fails init; a whitespace-only
        // value fails too, because isNullOrBlank treats it as blank.
        frameId = getMovieRewardData()?.getString("frame_id") ?: ""
        if (frameId.isNullOrBlank()) {
            val message = "${logPrefix()}: init is failed. frame_id is empty"
            LogUtil.debug_e("cytazo", message)
            notifyInitFail(message)
        }
    }

    /**
     * Dismisses a showing interstitial before dropping it, and clears both listeners so the next
     * preload creates fresh ones.
     */
    override fun destroy() {
        super.destroy()
        rewardedAd = null
        rewardedListener = null
        interstitial?.dismiss()
        interstitial = null
        interstitialListener = null
    }

    /**
     * 必須パラメータ確認
     *
     * @param adNetworkData missing check target
     */
    override fun isCheckParams(adNetworkData: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(adNetworkData, CytazoAdNetwork.AdNetwork.ZUCKS)
    }

    /**
     * Checks only the ad object for the current mode: isLoaded when isInterstitial is true,
     * isAvailable otherwise; a null object gives false.
     */
    override fun isPrepared(): Boolean {
        val isPrepared = if (isInterstitial()) interstitial?.run { isLoaded } ?: false
                         else             rewardedAd?.run { isAvailable } ?: false
        LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    /**
     * With no current activity it returns before showing and leaves mIsPlaying unchanged;
     * otherwise it calls show on the ad for the current mode and marks the worker as playing.
     */
    override fun play() {
        super.play()

        val activity = CytazoSdk.getCurrentActivity()
        activity ?: return

        if (isInterstitial()) {
            interstitial?.show()
        } else {
            rewardedAd?.show(activity)
        }
        mIsPlaying = true
    }

    /**
     * Guards run in order: a load already in flight, a blank frameId, then no current activity;
     * any one of them returns with nothing started.
     */
    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${logPrefix()}: preload - already loading... skip")
            return
        }

        if (frameId.isNullOrBlank()) {
            return
        }

        val activity = CytazoSdk.getCurrentActivity()
        activity ?: return

        if (isInterstitial()) {
            val fullscreenInterstitial = AdFullscreenInterstitial(
                    activity
                    , frameId
                    , zucksInterstitialListener
            )
            // super.preload runs after the ad object is built and before load is called; the field
            // is replaced by the new object only after load has been issued.
            super.preload()
            fullscreenInterstitial.load()
            interstitial = fullscreenInterstitial
        } else {
            val zucksRewardedAd = ZucksRewardedAd(
                    frameId
                    ,zucksRewardedListener
            )
            super.preload()
            zucksRewardedAd.load(activity)
            rewardedAd = zucksRewardedAd
        }
    }


}
