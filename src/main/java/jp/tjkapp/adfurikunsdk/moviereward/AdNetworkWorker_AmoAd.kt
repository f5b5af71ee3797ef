/*
 * Adapts an AMoAd interstitial video to the AdNetworkWorker base class, turning its listener
 * callbacks into the base class's notify calls. initWorker reads the "sid" and "tag" extras, gets
 * a shared video instance and attaches the listener. loadAd hands work to the main thread through
 * MultiTaskRunnable, loadVideo starts a load on a video that is not loaded yet, and play shows it.
 * The video field is shared by every method and cleared by destroy, after which loading and
 * playing do nothing. mIsPlaying, set in play, blocks isPrepared and decides whether onFailed
 * reports anything.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.amoad.AMoAdInterstitialVideo
import com.amoad.AdResult

open class AdNetworkWorker_AmoAd(private val adNetworkKey: String) : AdNetworkWorker() {
    var spotId: String? = null
    var video: AMoAdInterstitialVideo? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "AmoAd"

    override fun initWorker() {
        LogUtil.d("cytazo", tag() + ": init")
        val applicationContext = CytazoSdk.getAppContext()
        if (applicationContext != null) {
            val extras = extras
            val tagParam = if (extras != null) extras.getString("tag") else null
            // A tag extra holding the literal text "null" counts as no tag, so sharedInstance
            // receives a real null rather than that string.
            val adTag = if (tagParam == "null") null else tagParam
            spotId = if (extras != null) extras.getString("sid") else null
            val sid = spotId
            // A missing, empty or whitespace-only sid reports an init error and returns before any
            // state is saved, so mIsSdkInitialized stays false.
            if (sid == null || sid.isBlank()) {
                LogUtil.d("cytazo", "${tag()}: init is failed. sid is empty")
                return notifyInitError("${tag()}: init is failed. sid is empty")
            }
            // INITIALIZING is saved only after the sid check passes, and is replaced by NOTHING
            // once setup below finishes.
            FileUtil.saveAdnwState(stateContext, adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            AdNetworkSetting.setAmoAd(mIsTestMode)
            video = AMoAdInterstitialVideo.sharedInstance(applicationContext, spotId, adTag)
            val adVideo = video
            if (adVideo != null) {
                // The video is made non-cancellable only when adType equals 12; any other adType
                // leaves it cancellable.
                adVideo.setCancellable(!(12 == adType))
                adVideo.setListener(object : AMoAdInterstitialVideo.Listener {
                    override fun onClick(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.v("cytazo", tag() + " AMoAdInterstitialVideo.Listener() onClick")
                    }

                    override fun onComplete(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.v("cytazo", tag() + " AMoAdInterstitialVideo.Listener() onComplete")
                        // The finishNotified flag stops a repeated onComplete from reporting the
                        // end of playback a second time.
                        if (!finishNotified) {
                            notifyFinishPlaying()
                            finishNotified = true
                        }
                    }

                    override fun onDismissed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.v("cytazo", tag() + " AMoAdInterstitialVideo.Listener() onDismissed")
                        notifyAdClose()
                        // Close is reported before the play state is reset, so mIsPlaying is still
                        // set while notifyAdClose runs.
                        resetPlayState()
                    }

                    override fun onFailed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.v("cytazo", tag() + " AMoAdInterstitialVideo.Listener() onFailed")
                        // Failures that arrive while nothing is playing are only logged here; load
                        // outcomes reach the worker through onLoad instead.
                        if (mIsPlaying) {
                            notifyFailedPlaying(
                                CytazoMovieError.MovieErrorType.INTERNAL_ERROR
                            )
                            resetPlayState()
                        }
                    }

                    override fun onLoad(amoadInterstitialVideo: AMoAdInterstitialVideo, result: AdResult) {
                        LogUtil.d(
                            "cytazo",
                            "${tag()}: AMoAdInterstitialVideo.Listener().onLoad : ${result.name}"
                        )
                        // Success reports preparation. Failure and Empty both send a load failure
                        // with code 0 and then notify a load error whose message names the result,
                        // for example "onLoad : Empty".
                        when (result) {
                            AdResult.Success -> {
                                return notifyPrepareSuccess()
                            }
                            AdResult.Failure,
                            AdResult.Empty -> {
                                return sendLoadFail(
                                    adNetworkKey,
                                    0,
                                    "onLoad : ${result.name}",
                                    true
                                ).also {
                                    notifyLoadError(
                                        AdNetworkError(
                                            adNetworkKey,
                                            null,
                                            "onLoad : ${result.name}"
                                        )
                                    )
                                }
                            }
                        }
                    }

                    override fun onShown(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.v("cytazo", tag() + " AMoAdInterstitialVideo.Listener() onShown")
                        notifyPlayStarted()
                    }

                    override fun onStart(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.v("cytazo", tag() + " AMoAdInterstitialVideo.Listener() onStart")
                    }
                })
            }
            // The SDK version is a fixed string here; the SDK is not asked for it.
            mSdkVersion = "5.2.31"
            LogUtil.d(
                "cytazo",
                tag() + ": >>>>>> " + "sdk_version" + ":" + mSdkVersion
            )
            FileUtil.saveAdnwState(stateContext, adNetworkKey, FileUtil.AdnwState.NOTHING)
            // This is reached whenever an app context exists and the sid is present, even if
            // sharedInstance gave no video.
            mIsSdkInitialized = true
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.AMOAD)
    }

    override fun isPrepared(): Boolean {
        var prepared = false
        val adVideo = video
        // An ad counts as prepared only if it is loaded and not currently playing, so a video on
        // screen is never reported ready again.
        if (adVideo != null && adVideo.isLoaded && !mIsPlaying) {
            prepared = true
        }
        LogUtil.d("cytazo", "${tag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    final override fun loadAd() {
        // If no main-thread handler is available, the post is skipped and no load starts.
        CytazoSdk.getMainThreadHandler()?.post(MultiTaskRunnable(this, 1))
    }

    fun loadVideo() {
        val context = CytazoSdk.getAppContext()
        if (context != null) {
            val adVideo = video
            // An already loaded video is not reloaded, so super.loadAd is not called again for it.
            if (adVideo != null && !adVideo.isLoaded) {
                super.loadAd()
                adVideo.load(context)
            }
        }
    }

    override fun play() {
        super.play()
        val applicationContext = CytazoSdk.getAppContext()
        if (applicationContext != null) {
            // mIsPlaying is set before show, and it is set even when video is null.
            mIsPlaying = true
            val adVideo = video
            adVideo?.show(applicationContext)
        }
    }

    override fun destroy() {
        super.destroy()
        val context = CytazoSdk.getAppContext()
        if (context != null) {
            // The video is dismissed and then dropped, so later calls to isPrepared, loadVideo and
            // play find no video.
            video?.dismiss(context)
            video = null
        }
    }
}
