/*
 * Wraps the Fyber (Inneractive) SDK as a banner or rectangle worker. initWorker reads app_id and
 * placement_id from params, starts the SDK, and creates one ad spot with an ad-view unit
 * controller. loadAd then requests an ad for the stored placement on that spot. On success the
 * listener reports the load first and then, if a current activity exists, binds the spot's ad-view
 * controller into a new FrameLayout that getNativeAdView returns and play needs. destroy releases
 * the spot and clears the view and listener, so initWorker must run again before another load does
 * anything.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

/**
 * BannerWorker Fyber class.
 */
class BannerWorker_Fyber(private val adNetworkKey: String) : BannerWorker() {

    /**
     * Set only inside the success callback, and only when an activity is available at that moment.
     * A success without an activity leaves it null, or still holding the view from an earlier
     * load.
     */
    private var nativeAdView: FrameLayout? = null

    /**
     * Assigned in initWorker just before the spot is created, so any loadAd that gets past its
     * spot check builds its request from a non-blank id.
     */
    var placementId = ""
    /**
     * Created once per initWorker call with a single ad-view unit controller attached. The success
     * callback later reads that controller back as selectedUnitController.
     */
    var spot: InneractiveAdSpot? = null

    var requestListener: InneractiveAdSpot.RequestListener? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Fyber"

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        // Delegates the parameter check to the shared settings, using this network's enum entry.
        return AdNetworkSetting.isCheckParams(params, CytazoAdNetwork.AdNetwork.FYBER)
    }

    override fun initWorker() {

        LogUtil.d("cytazo", "${logPrefix()}: fyber init")

        // Without an application context the method returns silently: no state is saved and no
        // init failure is reported.
        val context = CytazoSdk.getAppContext() ?: return

        val appId = params?.getString("app_id")
        val placementId = params?.getString("placement_id")
        // Blank counts as missing, so an id of spaces fails init the same way as an absent key,
        // and the failure message is passed to notifyInitFail.
        if (appId.isNullOrBlank() || placementId.isNullOrBlank()) {
            val message = "${logPrefix()}: init is failed. app_id or placement_id is empty"
            LogUtil.d("cytazo", message)
            notifyInitFail(message)
            return
        }

        // Records the network state as initializing through the worker callback before the SDK is
        // started.
        FileUtil.saveAdnwState(adNetworkWorkerCallback, adNetworkKey,
            FileUtil.AdnwState.INITIALIZING)

        // The local val shadows the property, so this. is needed to store the validated id.
        this.placementId = placementId
        AdNetworkSetting.setFyber()
        // The init result arrives through FyberInitListener. The spot below is created right after
        // this call, without waiting for that listener.
        InneractiveAdManager.initialize(context, appId, FyberInitListener())

        spot = InneractiveAdSpotManager.get().createSpot()
        // Adding an ad-view controller is what lets the success callback's cast to
        // InneractiveAdViewUnitController succeed. Any other selected controller type would leave
        // the view unbound.
        val video = InneractiveAdViewUnitController()
        spot?.addUnitController(video)

        mSdkVersion = InneractiveAdManager.getVersion()
        LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun loadAd() {
        // No spot means initWorker never got this far or destroy has run, so nothing is requested
        // and no callback fires.
        spot ?: return

        // super.loadAd is reached only when a spot exists.
        super.loadAd()

        val request = InneractiveAdRequest(placementId)

        // The listener is built once and reused across loads. destroy clears it, so a load after
        // destroy and a new init builds a fresh one.
        if (requestListener == null) {
            requestListener = object : InneractiveAdSpot.RequestListener {

                override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {

                    LogUtil.d("cytazo", "${logPrefix()}: " +
                            "RequestListener.onInneractiveSuccessfulAdRequest " +
                            "adSpotId: ${spot?.requestedSpotId}")

                    // Banner and rectangle results differ only in the info class. Both carry the
                    // spot id the SDK reports as requested, which is null if the callback's spot
                    // is null.
                    val adInfo = if (isBannerAdType()) {
                        CytazoBannerAdInfo(this@BannerWorker_Fyber, adNetworkKey,
                            spot?.requestedSpotId)
                    } else {
                        CytazoRectangleAdInfo(this@BannerWorker_Fyber, adNetworkKey,
                            spot?.requestedSpotId)
                    }
                    adInfo.mediaTypeStatus = "Image"

                    // Success is reported before the view is bound, so code reacting to it
                    // synchronously still sees the previous view, or null, from getNativeAdView.
                    notifyLoadSuccess(adInfo)

                    val activity = CytazoSdk.getCurrentActivity()
                    if (activity != null) {
                        // The view is bound from the worker's own ad spot, not the callback argument
                        val controller = (this@BannerWorker_Fyber.spot?.selectedUnitController as? InneractiveAdViewUnitController)
                        controller?.run {
                            // The events listener is set before bindView, so clicks on the bound
                            // view reach notifyClick.
                            eventsListener = createAdViewEventsListener()
                            nativeAdView = FrameLayout(activity)
                            bindView(nativeAdView)
                        }
                    }
                }

                override fun onInneractiveFailedAdRequest(
                    spot: InneractiveAdSpot?,
                    errorCode: InneractiveErrorCode?
                ) {
                    LogUtil.d("cytazo", "${logPrefix()}: " +
                            "RequestListener.onInneractiveFailedAdRequest " +
                            "adSpotId: ${spot?.requestedSpotId}, errorCode: ${errorCode?.name}")

                    // The failure is reported twice: once through sendLoadFail with code 0, and
                    // once to the worker listener. Both take the SDK error name, which is null if
                    // no code came back.
                    sendLoadFail(adNetworkKey, 0, errorCode?.name)
                    notifyLoadFail(AdNetworkError(adNetworkKey, null, errorCode?.name))
                }
            }
        }

        // The listener is set on every load, so a spot created by a later initWorker gets it
        // attached too.
        spot?.run {
            setRequestListener(this@BannerWorker_Fyber.requestListener)
            requestAd(request)
        }
    }

    override fun isPrepared(): Boolean {
        // Readiness comes from the SDK spot's own state, not a local flag, and is false once
        // destroy has cleared the spot.
        val ready = spot?.isReady ?: false
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $ready")
        return ready
    }

    override fun play() {
        if (nativeAdView == null) {
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.ALREADY_PLAYING))
        } else {
            // The inherited flag makes the viewable checker start at most once, however often play
            // is called while a view exists.
            if (!viewableCheckerStarted) {
                viewableCheckerStarted = true
                createViewableChecker()
            }
        }
    }

    override fun getNativeAdView(): View? {
        return nativeAdView
    }

    override fun destroy() {
        // The base cleanup runs first. Then the spot is destroyed and every reference dropped, so
        // later loadAd calls return early until initWorker creates a new spot.
        super.destroy()
        spot?.destroy()
        spot = null
        nativeAdView = null
        requestListener = null
    }

    /**
     * Only onAdClicked forwards to the worker, through notifyClick. Every other event, including
     * the display error state, is only logged.
     */
    private fun createAdViewEventsListener(): InneractiveAdViewEventsListener {
        return object : InneractiveAdViewEventsListener {

            override fun onAdImpression(adSpot: InneractiveAdSpot?) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdImpression " +
                        "adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdClicked(adSpot: InneractiveAdSpot?) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdClicked " +
                        "adSpotId: ${adSpot?.requestedSpotId}")
                notifyClick()
            }

            override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdWillOpenExternalApp " +
                        "adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdWillCloseInternalBrowser " +
                        "adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdExpanded(adSpot: InneractiveAdSpot?) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdExpanded " +
                        "adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdCollapsed " +
                        "adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdResized(adSpot: InneractiveAdSpot?) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdResized " +
                        "adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdEnteredErrorState(
                adSpot: InneractiveAdSpot?,
                error: InneractiveUnitController.AdDisplayError?
            ) {
                LogUtil.d("cytazo", "${logPrefix()}: " +
                        "InneractiveAdViewEventsListener.onAdEnteredErrorState " +
                        "adSpotId: ${adSpot?.requestedSpotId}, message: ${error?.message}")
            }
        }
    }

}
