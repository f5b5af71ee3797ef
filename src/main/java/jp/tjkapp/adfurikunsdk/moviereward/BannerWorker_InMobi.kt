/*
 * Wraps the InMobi SDK as a banner or rectangle worker. initWorker validates account_id and
 * placement_id, parses the placement to a Long, and starts the SDK asynchronously. Each loadAd
 * replaces the banner view with a new one sized for the worker's ad type. One event listener,
 * built on the first load and reused, reports load success or failure and clicks through the base
 * class notify methods and sets adReady. getNativeAdView hands out the current banner, play starts
 * viewability checking once, and destroy tears down the banner and clears the listener and flag.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

/**
 * BannerWorker InMobi class.
 */
class BannerWorker_InMobi(private val adNetworkKey: String) : BannerWorker() {

    /**
     * Stays 0 until initWorker parses placement_id with toLong, which throws if the string is not
     * a whole number. loadAd uses this value without checking it.
     */
    private var placementId = 0L
    /**
     * Replaced on every loadAd, with the previous banner destroyed first, so at most one banner is
     * alive per worker.
     */
    private var banner: InMobiBanner? = null
    private var bannerListener: BannerAdEventListener? = null
    /**
     * Only the successful load callback sets this to true. loadAd and destroy set it back to
     * false.
     */
    private var adReady = false

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "InMobi"

    /**
     * Both the worker's flag and the SDK's own check must agree. The flag is set right after init
     * is requested, so the SDK check can still be false while the asynchronous init runs.
     */
    override fun isSdkReady(): Boolean {
        return mIsSdkInitialized && InMobiSdk.isSDKInitialized()
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, CytazoAdNetwork.AdNetwork.INMOBI)
    }

    override fun initWorker() {

        val context = CytazoSdk.getAppContext() ?: return

        val placementId = params?.getString("placement_id")
        val accountId = params?.getString("account_id")
        // Blank counts as missing for either id. The failure message goes to notifyInitFail and
        // the SDK is never started.
        if (accountId.isNullOrBlank() || placementId.isNullOrBlank()) {
            val message = "${logPrefix()}: init is failed. account_id or placement_id is empty"
            LogUtil.d("cytazo", message)
            notifyInitFail(message)
            return
        }

        FileUtil.saveAdnwState(adNetworkWorkerCallback, adNetworkKey,
            FileUtil.AdnwState.INITIALIZING)

        this@BannerWorker_InMobi.placementId = placementId.toLong()
        InMobiSdk.init(context, accountId, null, object : SdkInitializationListener {
            // Success and failure both reset the stored state to NOTHING. An error is only logged,
            // so a failed SDK init never calls notifyInitFail.
            override fun onInitializationComplete(error: Error?) {
                if (error != null) {
                    LogUtil.e("cytazo", "InMobi Init failed -${error.message}")
                } else {
                    LogUtil.e("cytazo", "InMobi Init Successful")
                }
                FileUtil.saveAdnwState(adNetworkWorkerCallback, adNetworkKey,
                    FileUtil.AdnwState.NOTHING)
            }
        })
        // Set as soon as init is requested, without waiting for the callback above.
        mIsSdkInitialized = true

        AdNetworkSetting.setInMobi(mIsTestMode)
        mSdkVersion = InMobiSdk.getVersion()
        LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun loadAd() {
        // Without an app context nothing is loaded, no callback fires, and super.loadAd is not
        // reached.
        val context = CytazoSdk.getAppContext() ?: return

        super.loadAd()

        // The flag is cleared before the old banner is replaced, so isPrepared reports false for
        // as long as the new request is pending.
        adReady = false
        banner?.destroy()
        // Each load gets a fresh view, and the shared listener is attached to it below.
        banner = InMobiBanner(context, placementId)
        if (bannerListener == null) {
            bannerListener = object : BannerAdEventListener() {

                override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
                    LogUtil.d("cytazo", "${logPrefix()}: " +
                            "BannerAdEventListener.onAdLoadSucceeded")

                    // The ad info records the numeric placement as text, for example 1234567890L
                    // becomes "1234567890".
                    val adInfo = if (isBannerAdType()) {
                        CytazoBannerAdInfo(this@BannerWorker_InMobi, adNetworkKey,
                            placementId.toString())
                    } else {
                        CytazoRectangleAdInfo(this@BannerWorker_InMobi, adNetworkKey,
                            placementId.toString())
                    }

                    // creativeId is taken from the meta info before success is reported, so
                    // listeners see this load's id.
                    creativeId = adMetaInfo.creativeID
                    adInfo.mediaTypeStatus = "Image"
                    notifyLoadSuccess(adInfo)

                    // The flag turns true only after notifyLoadSuccess returns, so code run inside
                    // that notification still sees isPrepared as false.
                    adReady = true
                }

                override fun onAdLoadFailed(inMobiBanner: InMobiBanner, requestStatus:
                    InMobiAdRequestStatus) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onAdLoadFailed")

                    // Only the worker listener is notified. adReady stays false, as loadAd left
                    // it.
                    notifyLoadFail(AdNetworkError(adNetworkKey, null, requestStatus.message))
                }

                override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onAdDisplayed")
                }

                override fun onAdDismissed(inMobiBanner: InMobiBanner) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onAdDismissed")
                }

                override fun onAdClicked(inMobiBanner: InMobiBanner, mutableMap: MutableMap<Any, Any>?) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onAdClicked")
                    // Click parameters, when present, are only logged key by key before the click
                    // is forwarded.
                    if (mutableMap != null) {
                        for (key in mutableMap.keys) {
                            val value = mutableMap[key]
                            LogUtil.v("cytazo", "Clicked $value $key")
                        }
                    }
                    notifyClick()
                }

                override fun onAdImpression(inMobiBanner: InMobiBanner) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onAdImpression")
                }

                // Reward, payload and fetch callbacks are logged and otherwise ignored. Only load
                // success, load failure and click reach the worker.
                override fun onRewardsUnlocked(inMobiBanner: InMobiBanner, rewards: MutableMap<Any, Any>) {
                    LogUtil.d("cytazo", "Ad rewards unlocked!")
                    for (key in rewards.keys) {
                        val value = rewards[key]
                        LogUtil.v("cytazo", "Unlocked $value $key")
                    }
                }

                override fun onUserLeftApplication(inMobiBanner: InMobiBanner) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onUserLeftApplication")
                }

                override fun onRequestPayloadCreated(bytes: ByteArray?) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onRequestPayloadCreated")
                }

                override fun onRequestPayloadCreationFailed(inMobiAdRequestStatus: InMobiAdRequestStatus) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onRequestPayloadCreationFailed")
                }

                override fun onAdFetchSuccessful(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onAdFetchSuccessful")
                }

                override fun onAdFetchFailed(inMobiBanner: InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                    LogUtil.d("cytazo", "${logPrefix()}: BannerAdEventListener.onAdFetchFailed")
                }

            }
        }

        // The cast only fits the setter's non-null parameter. The field was assigned just above if
        // it was null.
        banner?.setListener(bannerListener as BannerAdEventListener)

        // Rectangle requests use 300x250; anything else uses the 320x50 banner size.
        if (isRectangleSize()) {
            banner?.setBannerSize(300, 250)
        } else {
            banner?.setBannerSize(320, 50)
        }

        // Turns off the banner's transition animation before the request starts.
        banner?.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner?.load()
    }

    override fun isPrepared(): Boolean {
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $adReady")
        return adReady
    }

    override fun play() {
        // play depends only on a banner object existing, not on adReady, so it proceeds even while
        // a load is still pending.
        if (banner == null) {
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.ALREADY_PLAYING))
        } else {
            if (!viewableCheckerStarted) {
                viewableCheckerStarted = true
                createViewableChecker()
            }
        }
    }

    override fun getNativeAdView(): View? {
        // Returns the InMobiBanner itself, which is a View. It is null before the first load and
        // after destroy.
        return banner
    }

    override fun destroy() {
        // After destroy, a new loadAd works without another initWorker, because placementId is
        // kept and the listener is rebuilt on the next load.
        super.destroy()
        adReady = false
        banner?.destroy()
        banner = null
        bannerListener = null
    }

}
