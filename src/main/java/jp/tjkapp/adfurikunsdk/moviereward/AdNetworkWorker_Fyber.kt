/*
 * Adapts a Fyber fullscreen ad spot to the AdNetworkWorker base class. initWorker checks the
 * "app_id" and "placement_id" extras, initializes the SDK and stores the placement. loadAd
 * destroys any earlier spot and content controller, builds a fresh spot with a fullscreen unit
 * controller, and requests an ad whose outcome is reported as prepare success or load error. play
 * attaches the event, reward and video-content listeners to the spot's selected controller,
 * applies the mute setting and shows the ad in the current activity. releaseResources runs on
 * dismiss and on destroy and clears the spot, the controller and every listener, so each showing
 * needs a new loadAd.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.VideoContentListener

open class AdNetworkWorker_Fyber(private val adNetworkKey: String) : AdNetworkWorker() {
    var contentController: InneractiveFullscreenVideoContentController? = null
    var eventsListener: InneractiveFullscreenAdEventsListener? = null
    /**
     * Empty until initWorker accepts a placement; every ad request in loadAd is built from it.
     */
    var placementId = ""
    var requestListener: InneractiveAdSpot.RequestListener? = null
    var rewardListener: InneractiveFullScreenAdRewardedListener? = null
    var spot: InneractiveAdSpot? = null
    var videoListener: VideoContentListener? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Fyber"

    override fun initWorker() {
        LogUtil.d("cytazo", tag() + ": fyber init")
        val applicationContext = CytazoSdk.getAppContext()
        if (applicationContext != null) {
            val extras = extras
            val appId = extras?.getString("app_id")
            val placement = extras?.getString("placement_id")
            // Both values must be non-blank. An app_id of "abc" with a placement of only spaces
            // still fails and returns before any state is saved.
            if (appId == null || appId.isBlank() || placement == null || placement.isBlank()) {
                LogUtil.d("cytazo", "${tag()}: init is failed. app_id or spot_id is empty")
                return notifyInitError("${tag()}: init is failed. app_id or spot_id is empty")
            }
            FileUtil.saveAdnwState(stateContext, adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            // placementId is set only after validation, so a failed init leaves the previous
            // value, which is empty on a new worker.
            placementId = placement
            AdNetworkSetting.setFyber()
            // Initialization results arrive through FyberInitListener; this method does not set
            // mIsSdkInitialized itself.
            InneractiveAdManager.initialize(applicationContext, appId, FyberInitListener())
            mSdkVersion = InneractiveAdManager.getVersion()
            LogUtil.d(
                "cytazo",
                tag() + ": >>>>>> " + "sdk_version" + ":" + mSdkVersion
            )
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.FYBER)
    }

    override fun isPrepared(): Boolean {
        // Readiness depends only on the spot existing and the SDK calling it ready; unlike some
        // workers, an ad that is playing is not excluded here.
        val prepared =
            spot != null && spot!!.isReady

        LogUtil.d("cytazo", "${tag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    final override fun loadAd() {
        // The previous content controller and spot are destroyed first, so at most one spot is
        // held and a reload never runs on a used spot.
        contentController?.destroy()
        spot?.destroy()
        spot = InneractiveAdSpotManager.get().createSpot()
        val controller = InneractiveFullscreenUnitController().also {
            // The new content controller is also stored in the field, so that play can attach the
            // video-content listener to the same controller this spot uses.
            contentController = InneractiveFullscreenVideoContentController()
            it.addContentController(contentController)
        }
        // super.loadAd and the request run only if the spot manager actually returned a spot.
        if (spot != null) {
            super.loadAd()
            spot?.addUnitController(controller)
            val request = InneractiveAdRequest(placementId)
            // The request listener is built once and reused by later loads until releaseResources
            // sets it back to null.
            if (requestListener == null) {
                requestListener = object : InneractiveAdSpot.RequestListener {
                    override fun onInneractiveFailedAdRequest(
                        adSpot: InneractiveAdSpot?,
                        errorCode: InneractiveErrorCode?
                    ) {
                        LogUtil.d(
                            "cytazo",
                            tag() + ": RequestListener.onInneractiveFailedAdRequest adSpotId: " + adSpot?.requestedSpotId + ", errorCode: " + errorCode?.name
                        )
                        // A failed request sends a load failure with code 0 and the error code's
                        // name, which may be null, and then notifies the base class.
                        sendLoadFail(adNetworkKey, 0, errorCode?.name, true)
                        notifyLoadError(AdNetworkError(adNetworkKey, null, errorCode?.name))
                    }

                    override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot?) {
                        LogUtil.d(
                            "cytazo",
                            tag() + ": RequestListener.onInneractiveSuccessfulAdRequest adSpotId: " + adSpot?.requestedSpotId
                        )
                        notifyPrepareSuccess()
                    }
                }
            }

            spot?.setRequestListener(requestListener)
            spot?.requestAd(request)
        }
    }

    override fun play() {
        super.play()
        val activity = CytazoSdk.getCurrentActivity()
        if (activity != null) {
            // The selected controller is read from the spot as it is now; if there is no spot, or
            // the controller is not fullscreen, nothing is shown and mIsPlaying stays false.
            val selectedController =
                if (spot != null) spot!!.selectedUnitController else null
            if (selectedController is InneractiveFullscreenUnitController) {
                val unitController = selectedController
                // The events listener is created lazily and kept until releaseResources, so
                // repeated plays on one load do not build new objects.
                if (eventsListener == null) {
                    eventsListener = object : InneractiveFullscreenAdEventsListener {
                        override fun onAdClicked(adSpot: InneractiveAdSpot?) {
                            LogUtil.d(
                                "cytazo",
                                tag() + ": InneractiveFullscreenAdEventsListener.onAdClicked adSpotId: " + adSpot?.requestedSpotId
                            )
                        }

                        override fun onAdDismissed(adSpot: InneractiveAdSpot?) {
                            LogUtil.d(
                                "cytazo", "${tag()}: InneractiveFullscreenAdEventsListener.onAdDismissed" +
                                        " adSpotId: ${adSpot?.requestedSpotId}" +
                                        ", isVideoAd: ${adSpot?.adContent?.isVideoAd}"
                            )

                            // onCompleted reports the end of video content. When isVideoAd is
                            // false, the end is reported here, before close. A null adContent
                            // makes the test false, so no finish is reported.
                            if (isVideoAdPlaying && adSpot?.adContent?.isVideoAd == false) {
                                notifyFinishPlaying()
                            }
                            notifyAdClose()
                            resetPlayState()
                            // Releasing on dismiss drops the spot, so isPrepared returns false
                            // until the next loadAd creates another spot.
                            releaseResources()
                        }

                        override fun onAdEnteredErrorState(
                            adSpot: InneractiveAdSpot?,
                            adDisplayError: InneractiveUnitController.AdDisplayError?
                        ) {
                            // Display errors are only logged; no failure is reported to the base
                            // class from here.
                            LogUtil.d(
                                "cytazo", "${tag()}: InneractiveFullscreenAdEventsListener.onAdEnteredErrorState" +
                                        " adSpotId: ${adSpot?.requestedSpotId}" +
                                        ", message: ${adDisplayError?.message}"
                            )
                        }

                        override fun onAdImpression(adSpot: InneractiveAdSpot?) {
                            LogUtil.d(
                                "cytazo",
                                tag() + ": InneractiveFullscreenAdEventsListener.onAdImpression adSpotId: " + adSpot?.requestedSpotId
                            )
                            notifyPlayStarted()
                        }

                        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
                            LogUtil.d(
                                "cytazo",
                                tag() + ": InneractiveFullscreenAdEventsListener.onAdWillCloseInternalBrowser adSpotId: " + adSpot?.requestedSpotId
                            )
                        }

                        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
                            LogUtil.d(
                                "cytazo",
                                tag() + ": InneractiveFullscreenAdEventsListener.onAdWillOpenExternalApp adSpotId: " + adSpot?.requestedSpotId
                            )
                        }
                    }
                }

                unitController.setEventsListener(eventsListener)
                // A rewarded listener is attached only when adType equals 12; for other types none
                // is set on this controller.
                if (12 == adType) {
                    if (rewardListener == null) {
                        rewardListener = FyberRewardListener()
                    }
                    unitController.setRewardedListener(rewardListener)
                }
                contentController?.also {
                    if (videoListener == null) {
                        videoListener = object : VideoContentListener {
                            override fun onCompleted() {
                                LogUtil.d(
                                    "cytazo",
                                    tag() + ": VideoContentListener.onCompleted"
                                )
                                // Completion counts as finished playback only while
                                // isVideoAdPlaying is true.
                                if (isVideoAdPlaying) {
                                    notifyFinishPlaying()
                                }
                            }

                            override fun onPlayerError() {
                                LogUtil.d(
                                    "cytazo",
                                    tag() + ": VideoContentListener.onPlayerError"
                                )
                                // A player error reports a failed play but does not reset the play
                                // state or release resources; that happens on dismiss.
                                notifyFailedPlaying(
                                    errorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR
                                )
                            }

                            override fun onProgress(progress: Int, duration: Int) {}
                        }
                    }

                    it.setEventsListener(videoListener)
                }

                // The mute setting is applied before show so that it is already in place when the
                // video starts.
                applySoundSetting()
                unitController.show(activity)
                // mIsPlaying is set after show returns, and only on the path where the controller
                // was fullscreen.
                mIsPlaying = true
            }
        }
    }

    override fun destroy() {
        super.destroy()
        releaseResources()
    }

    /**
     * The listener fields are nulled along with the spot, so the next loadAd and play create new
     * listeners bound to the new spot.
     */
    fun releaseResources() {
        contentController?.destroy()
        contentController = null
        spot?.destroy()
        spot = null
        requestListener = null
        eventsListener = null
        videoListener = null
        rewardListener = null
    }

    companion object {
        /**
         * Sets the SDK-wide mute flag from CytazoMovieOptions: ENABLE unmutes, DISABLE mutes, and
         * any other status returns early, leaving the SDK's current setting unchanged.
         */
        fun applySoundSetting() {
            val movieOptions = CytazoMovieOptions

            val mute = when (movieOptions.soundStatus) {
                CytazoSdk.Sound.ENABLE -> false
                CytazoSdk.Sound.DISABLE -> true
                else -> { return }
            }
            InneractiveAdManager.setMuteVideo(mute)
        }
    }
}
