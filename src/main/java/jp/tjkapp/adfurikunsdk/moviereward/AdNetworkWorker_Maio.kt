/*
 * Adapts an ad SDK's rewarded and interstitial formats to the AdNetworkWorker base class.
 * initWorker reads spot_id from options and marks the SDK initialized. loadAd then builds a
 * MaioRequest from that spot id and the test-mode flag, and the load callback stores the loaded ad
 * in rewardedAd or interstitialAd and reports prepare success. isPrepared checks that stored
 * object, and play shows it and clears the field, so each loaded object is shown at most once.
 * Four nested listener classes, each holding the worker, turn SDK callbacks into the base class's
 * notify calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import jp.obvanex.sdk.android.v2.Version
import jp.obvanex.sdk.android.v2.interstitial.IInterstitialLoadCallback
import jp.obvanex.sdk.android.v2.interstitial.IInterstitialShowCallback
import jp.obvanex.sdk.android.v2.interstitial.Interstitial
import jp.obvanex.sdk.android.v2.request.MaioRequest
import jp.obvanex.sdk.android.v2.rewarddata.RewardData
import jp.obvanex.sdk.android.v2.rewarded.IRewardedLoadCallback
import jp.obvanex.sdk.android.v2.rewarded.IRewardedShowCallback
import jp.obvanex.sdk.android.v2.rewarded.Rewarded

// 動画リワード/インタースティシャル maio関連クラス

internal class AdNetworkWorker_Maio(private val adNetworkKey: String):
    AdNetworkWorker(){

    /**
     * Placement id read from options in initWorker; loadAd returns early while it is null or
     * blank.
     */
    private var spotId: String? = null
    /**
     * Set by RewardLoadListener.loaded and cleared by play or destroy; for the rewarded format,
     * isPrepared depends on whether it is set.
     */
    private var rewardedAd: Rewarded? = null
    /**
     * Created on the first load and reused afterwards, so repeated loadAd calls share one callback
     * instance.
     */
    private var rewardLoadListener: RewardLoadListener? = null
    private var rewardPlayListener: RewardPlayListener? = null
    private var interstitialAd: Interstitial? = null
    private var interstitialLoadListener: InterstitialLoadListener? = null
    private var interstitialPlayListener: InterstitialPlayListener? = null

    /**
     * Releases the stored ads and listeners after the base cleanup, so the next load or play
     * creates fresh listeners.
     */
    override fun destroy() {
        super.destroy()
        rewardedAd = null
        rewardLoadListener = null
        rewardPlayListener = null
        interstitialAd = null
        interstitialLoadListener = null
        interstitialPlayListener = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Maio"
    }

    /**
     * Returns true; loadAd forwards getMIsTestMode() into each MaioRequest.
     */
    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun initWorker(){
        LogUtil.d("cytazo", "${logPrefix()}: maio init")

        // When options is null, spotId stays null and the blank check below fails init.
        spotId = options?.getString("spot_id")

        // 必須設定パラメータがなければ終了
        if (spotId.isNullOrBlank()) {
            val message = "${logPrefix()}: init is failed. media_id is empty"
            LogUtil.d("cytazo", message)
            notifyInitFail(message)
            return
        }

        // The state moves to INITIALIZING and back to NOTHING with no asynchronous step in
        // between, and the worker is marked initialized right after.
        FileUtil.saveAdnwState(appId, getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

        setMSdkVersion(Version.instance.toString())
        LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:${getMSdkVersion()}")

        FileUtil.saveAdnwState(appId, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)

        setMIsSdkInitialized(true)
    }

    override fun isCheckParams(bundle:Bundle?): Boolean{
        return AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.MAIO)
    }

    override fun isPrepared(): Boolean {
        // A playing worker reports false even when an ad is stored; otherwise the field for the
        // current format decides, e.g. interstitial mode with interstitialAd set gives true.
        val result = when {
            getMIsPlaying() -> { false }
            isInterstitial() -> { interstitialAd != null }
            else -> { rewardedAd != null }
        }
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $result")
        return result
    }

    override fun loadAd() {
        // Returns silently, without calling super.loadAd(), when the spot id is missing or no app
        // context exists.
        spotId?.takeIf{it.isNotBlank()} ?: return
        val context = CytazoSdk.getAppContext() ?: return

        super.loadAd()

        // spotId was checked non-blank above; the elvis fallback only satisfies the nullable type.
        val request = MaioRequest(spotId ?: "", getMIsTestMode())
        when {
            isInterstitial() -> {
                if (interstitialLoadListener == null) {
                    interstitialLoadListener = InterstitialLoadListener(this@AdNetworkWorker_Maio)
                }

                // The result arrives through InterstitialLoadListener, which stores the ad on
                // success or reports the error code on failure.
                interstitialLoadListener?.also {
                    Interstitial.loadAd(request, context, it)
                }
            }
            else -> {
                if (rewardLoadListener == null) {
                    rewardLoadListener = RewardLoadListener(this@AdNetworkWorker_Maio)
                }

                rewardLoadListener?.also {
                    Rewarded.loadAd(request, context, it)
                }
            }
        }
    }

    override fun play() {
        // super.play() runs before the context check, so a missing context skips both the show and
        // setMIsPlaying.
        super.play()

        val context = CytazoSdk.getAppContext() ?: return

        when {
            isInterstitial() -> {
                interstitialAd?.also {
                    if (interstitialPlayListener == null) {
                        interstitialPlayListener = InterstitialPlayListener(this@AdNetworkWorker_Maio)
                    }
                    // Passing this listener routes show callbacks such as opened and closed back
                    // to this worker.
                    it.show(context, interstitialPlayListener)
                }
                // Cleared even when nothing was stored, so a second play cannot show the same
                // object and isPrepared reports false until the next load succeeds.
                interstitialAd = null
            }
            else -> {
                rewardedAd?.also {
                    if (rewardPlayListener == null) {
                        rewardPlayListener = RewardPlayListener(this@AdNetworkWorker_Maio)
                    }
                    it.show(context, rewardPlayListener)
                }
                rewardedAd = null
            }
        }

        // Set after the show call; isPrepared returns false while this flag stays set.
        setMIsPlaying(true)
    }

    /**
     * A load failure is reported twice: through sendLoadFail with isLoadError true, and through
     * notifyLoadFail wrapped in an AdNetworkError carrying the SDK error code.
     */
    private class RewardLoadListener(private val worker:AdNetworkWorker_Maio): IRewardedLoadCallback{
        override fun failed(rewarded: Rewarded, errorCode: Int) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IRewardedLoadCallback.failed spotId:${worker.spotId}, errorCode: $errorCode")
            worker.sendLoadFail(
                worker.getAdNetworkKey(),
                errorCode,
                isLoadError = true
            )
            worker.notifyLoadFail(
                AdNetworkError(
                    worker.getAdNetworkKey(),
                    errorCode
                )
            )
        }

        override fun loaded(rewarded: Rewarded) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IRewardedLoadCallback.loaded spotId:${worker.spotId}")
            // Storing the ad before notifyPrepareSuccess means isPrepared already returns true
            // when the success notification goes out.
            worker.rewardedAd = rewarded
            worker.notifyPrepareSuccess()
        }
    }

    /**
     * Maps rewarded show callbacks onto the worker: opened starts playback, rewarded finishes it,
     * closed reports the close, failed reports an error, and clicked only logs.
     */
    private class RewardPlayListener(private val worker:AdNetworkWorker_Maio): IRewardedShowCallback{
        override fun failed(rewarded: Rewarded, errorCode: Int) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IRewardedShowCallback.failed spotId:${worker.spotId}, errorCode: $errorCode")
            // Show errors are reported as INTERNAL_ERROR whatever the SDK error code is; the code
            // itself is passed along.
            worker.notifyFailedPlaying(
                errorCode,
                errorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR
            )
        }

        override fun closed(rewarded: Rewarded) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IRewardedShowCallback.closed spotId:${worker.spotId}")
            worker.notifyAdClose()
            worker.onAdClosed()
        }

        override fun clicked(rewarded: Rewarded) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IRewardedShowCallback.clicked spotId:${worker.spotId}")
        }

        override fun rewarded(rewarded: Rewarded, rewardData: RewardData) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IRewardedShowCallback.rewarded spotId:${worker.spotId}")
            // Playback counts as finished when the reward is granted, not on close, so a rewarded
            // ad closed without a reward never calls notifyFinishPlaying.
            worker.notifyFinishPlaying()
        }

        override fun opened(rewarded: Rewarded) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IRewardedShowCallback.opened spotId:${worker.spotId}")
            worker.onAdOpened()
        }
    }

    /**
     * Handles failure and success the same way as RewardLoadListener, but stores into
     * interstitialAd.
     */
    private class InterstitialLoadListener(private val worker:AdNetworkWorker_Maio): IInterstitialLoadCallback{

        override fun failed(interstitial: Interstitial, errorCode: Int) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IInterstitialLoadCallback.failed spotId:${worker.spotId}, errorCode: $errorCode")
            worker.sendLoadFail(
                worker.getAdNetworkKey(),
                errorCode,
                isLoadError = true
            )
            worker.notifyLoadFail(
                AdNetworkError(
                    worker.getAdNetworkKey(),
                    errorCode
                )
            )
        }

        override fun loaded(interstitial: Interstitial) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IInterstitialLoadCallback.loaded spotId:${worker.spotId}")
            worker.interstitialAd = interstitial
            worker.notifyPrepareSuccess()
        }
    }

    /**
     * Maps interstitial show callbacks the same way as RewardPlayListener, except that there is no
     * reward event.
     */
    private class InterstitialPlayListener(private val worker:AdNetworkWorker_Maio): IInterstitialShowCallback{

        override fun failed(interstitial: Interstitial, errorCode: Int) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IInterstitialShowCallback.failed spotId:${worker.spotId}, errorCode: $errorCode")
            worker.notifyFailedPlaying(
                errorCode,
                errorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR
            )
        }

        override fun closed(interstitial: Interstitial) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IInterstitialShowCallback.closed spotId:${worker.spotId}")
            // Interstitials have no reward callback, so finish is reported on close, ahead of
            // notifyAdClose and onAdClosed.
            worker.notifyFinishPlaying()
            worker.notifyAdClose()
            worker.onAdClosed()
        }

        override fun clicked(interstitial: Interstitial) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IInterstitialShowCallback.clicked spotId:${worker.spotId}")
        }

        override fun opened(interstitial: Interstitial) {
            LogUtil.d("cytazo", "${worker.logPrefix()}: IInterstitialShowCallback.opened spotId:${worker.spotId}")
            // Reports the ad as opened to the base class; a click is only logged above.
            worker.onAdOpened()
        }
    }
}
