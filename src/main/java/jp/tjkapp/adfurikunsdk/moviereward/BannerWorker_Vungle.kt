/*
 * Loads and serves Vungle banner or MREC ads for the mediation framework's banner worker.
 * initWorker reads application_id and placement_reference_id from options, records an INITIALIZING
 * state, starts the process-wide Vungle SDK only if it is not already running, and marks the
 * worker ready. preloadAd then discards any earlier view and builds a new VungleBannerView, whose
 * listener reports load results and clicks back through the base worker's notify methods.
 * isPrepared needs both a view and a finished load, and play starts a viewability check only once
 * it is prepared.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

open class BannerWorker_Vungle(private val adNetworkKey: String) : BannerWorker() {

    /**
     * Current banner view, rebuilt on every preloadAd and cleared on destroy; getNativeAdView
     * hands out this same instance.
     */
    private var bannerView: VungleBannerView? = null
    /**
     * Set only by onAdLoaded and reset at the start of each preloadAd, so a load from an earlier
     * view never counts for the new one.
     */
    private var isAdLoaded = false
    /**
     * Stored by initWorker; preloadAd does nothing while this is null.
     */
    private var placementReferenceId: String? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun destroy() {
        super.destroy()

        bannerView?.finishAd()
        // Detaching the listener stops any later SDK callback from calling notify methods on a
        // destroyed worker.
        bannerView?.adListener = null
        bannerView = null
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    /**
     * Both must hold: this worker's flag is set only by onSuccess or by the already-initialized
     * branch in initWorker.
     */
    final override fun isSdkReady(): Boolean {
        return mIsSdkInitialized && VungleAds.isInitialized()
    }

    override fun initWorker() {
        LogUtil.d("cytazo", "${logPrefix()}: init")
        // With no application context, init returns without notifying failure.
        val context = CytazoSdk.getAppContext() ?: return
        val applicationId = options?.getString("application_id") ?: kotlin.run {
            val msg = "${logPrefix()}: init is failed. application_id is empty"
            LogUtil.d("cytazo", msg)
            notifyInitFailed(msg)
            return
        }
        placementReferenceId = options?.getString("placement_reference_id")
        // isNullOrBlank also rejects an empty or whitespace-only id.
        if (placementReferenceId.isNullOrBlank()) {
            val msg = "${logPrefix()}: init is failed. placement_id is empty"
            LogUtil.d("cytazo", msg)
            notifyInitFailed(msg)
            return
        }

        // INITIALIZING is reset to NOTHING by both SDK callbacks and by the already-initialized
        // branch.
        FileUtil.saveAdnwState(
            workerContext,
            getAdNetworkKey(),
            FileUtil.AdnwState.INITIALIZING
        )

        AdNetworkSetting.setVungle()

        // The SDK is shared by the whole process, so a second worker skips init and marks itself
        // ready at once.
        if (!VungleAds.isInitialized()) {
            VungleAds.init(context, applicationId, object : InitializationListener {
                override fun onSuccess() {
                    mIsSdkInitialized = true
                    FileUtil.saveAdnwState(
                        workerContext,
                        getAdNetworkKey(),
                        FileUtil.AdnwState.NOTHING
                    )
                    LogUtil.d("cytazo", "${logPrefix()}: InitializationListener.onSuccess")
                }

                // mIsSdkInitialized stays false here, so isSdkReady keeps reporting false; the
                // error is only logged.
                override fun onError(vungleError: VungleError) {
                    FileUtil.saveAdnwState(
                        workerContext,
                        getAdNetworkKey(),
                        FileUtil.AdnwState.NOTHING
                    )
                    val msg = "${logPrefix()}: InitializationListener.onError, reason: ${vungleError.localizedMessage}"
                    LogUtil.e("cytazo", msg)
                }
            })
            // Read right after starting init, not inside the callback.
            mSdkVersion = VungleAds.getSdkVersion()
            LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        } else {
            FileUtil.saveAdnwState(
                workerContext,
                getAdNetworkKey(),
                FileUtil.AdnwState.NOTHING
            )
            mIsSdkInitialized = true
        }
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, CytazoAdNetwork.AdNetwork.VUNGLE)
    }

    override fun isPrepared(): Boolean {
        val isPrepared = bannerView != null && isAdLoaded
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    final override fun preloadAd() {
        // Returns before super.preloadAd when no placement id was stored.
        val placementId = placementReferenceId ?: return

        super.preloadAd()
        // Clearing the old view and its listener first means a late callback from it cannot mark
        // the new load as done.
        isAdLoaded = false
        bannerView?.finishAd()
        bannerView?.adListener = null
        bannerView = null

        // If the context is missing, the old view is already gone, so isPrepared reports false.
        val context = CytazoSdk.getAppContext() ?: return
        val vunglePlacementId = placementReferenceId ?: ""
        val bannerSize = getBannerSize()

        val banner = VungleBannerView(context, vunglePlacementId, bannerSize).apply {
            adListener = object : BannerAdListener {
                override fun onAdLoaded(baseAd: BaseAd) {
                    // mIsLoading is cleared on both success and failure.
                    mIsLoading = false
                    isAdLoaded = true

                    // Rectangle and banner info use the placement id from options, not
                    // baseAd.placementId.
                    val adInfo = if (isRectangle()) {
                        CytazoRectangleAdInfo(
                            this@BannerWorker_Vungle,
                            getAdNetworkKey(),
                            placementId
                        )
                    } else {
                        CytazoBannerAdInfo(
                            this@BannerWorker_Vungle,
                            getAdNetworkKey(),
                            placementId
                        )
                    }

                    adInfo.setMediaTypeStatus("Image")
                    notifyLoadSuccess(adInfo)

                    val msgPlacement = "baseAd.placementId:${baseAd.placementId}"
                    val msgCreative = "baseAd.creativeId:${baseAd.creativeId}"
                    LogUtil.d("cytazo", "${logPrefix()}: BaseAdListener.onAdLoaded $msgPlacement, $msgCreative")

                    // creativeId is stored only after listeners have been told of the load.
                    creativeId = baseAd.creativeId
                }

                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    mIsLoading = false
                    LogUtil.e("cytazo", "${logPrefix()}: BaseAdListener.onAdFailedToLoad baseAd.placementId:${baseAd.placementId}")
                    LogUtil.e("cytazo", adError.toString())
                    // The SDK's code and message go to sendLoadError; listeners get only a generic
                    // AdNetworkError.
                    sendLoadError(getAdNetworkKey(), adError.code, adError.localizedMessage)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                }

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                    // Play failures are reported as INTERNAL_ERROR, passing along the SDK's code
                    // and message.
                    notifyMovieFailed(
                        CytazoMovieError(CytazoMovieError.MovieErrorType.INTERNAL_ERROR),
                        adError.code,
                        adError.errorMessage
                    )
                }

                override fun onAdStart(baseAd: BaseAd) {
                    // Do nothing
                }

                override fun onAdImpression(baseAd: BaseAd) {
                    // Do nothing
                }

                override fun onAdEnd(baseAd: BaseAd) {
                    // Do nothing
                }

                override fun onAdClicked(baseAd: BaseAd) {
                    LogUtil.d("cytazo", "${logPrefix()}: BaseAdListener.onAdClicked")
                    notifyClick()
                }

                override fun onAdLeftApplication(baseAd: BaseAd) {
                    LogUtil.d("cytazo", "${logPrefix()}: BaseAdListener.onAdLeftApplication")
                }
            }
        }
        banner.load()
        // The view is stored right after load starts, so isPrepared sees it once onAdLoaded sets
        // isAdLoaded.
        bannerView = banner
    }

    //
    // Show Vungle Ads
    //

    override fun play() {
        // When prepared, createViewableChecker runs only while isPlayed is false; when not
        // prepared, an ALREADY_PLAYING movie error is sent.
        if (isPrepared()) {
            if (!isPlayed) {
                isPlayed = true
                createViewableChecker()
            }
        } else {
            notifyMovieFailed(
                CytazoMovieError(CytazoMovieError.MovieErrorType.ALREADY_PLAYING)
            )
        }
    }

    /**
     * MREC when isRectangle holds, BANNER otherwise; the same check picks the info type in
     * onAdLoaded.
     */
    fun getBannerSize(): VungleAdSize {
        return if (isRectangle()) VungleAdSize.MREC else VungleAdSize.BANNER
    }
}
