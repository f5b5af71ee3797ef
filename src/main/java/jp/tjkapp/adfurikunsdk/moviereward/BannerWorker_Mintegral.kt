/*
 * Shows Mintegral banners through the shared BannerWorker lifecycle. initWorker validates four
 * option strings, starts the Mintegral SDK and builds a single MBBannerView sized for a rectangle
 * or a standard banner, attaching one listener to it. preloadAd reloads that same view, and the
 * listener's success callback stores the ad info that isPrepared checks. play only needs the view
 * to exist and starts viewability checking once. destroy releases the view and clears all three
 * fields, after which preloadAd does nothing until initWorker runs again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

internal class BannerWorker_Mintegral (private val adNetworkKey: String) : BannerWorker() {

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    /**
     * Created only in initWorker and reused by every preloadAd. It is null before init, after a
     * failed init, or after destroy.
     */
    private var bannerView: MBBannerView? = null
    /**
     * Set by a successful load and cleared only by destroy, not by preloadAd. Once one load has
     * succeeded, isPrepared stays true across later reloads.
     */
    private var adInfo: CytazoNativeAdInfo? = null
    /**
     * Created once and reused if initWorker runs again, so a new view gets the same listener
     * object.
     */
    private var bannerListener: BannerAdListener? = null

    override fun destroy() {
        super.destroy()

        bannerView?.run {
            release()
        }

        // Clearing the listener too means a later initWorker builds a fresh one.
        bannerView = null
        adInfo = null
        bannerListener = null
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.d("cytazo", "${logPrefix()}: init")

        // Without an application context nothing is initialized and no failure is reported.
        CytazoSdk.getAppContext()?.let { context ->
            val appKey = options?.getString("app_key") ?: ""
            val appId = options?.getString("app_id") ?: ""
            // Blank counts as missing, so an app_key of only spaces fails this check just like an
            // absent one.
            if (appKey.isNotBlank() && appId.isNotBlank()) {
                val placementId = options?.getString("placement_id") ?: ""
                val unitId = options?.getString("unit_id") ?: ""
                // Placement and unit ids are checked only after app key and app id pass. Each
                // failure path reports its own message and returns.
                if (placementId.isNotBlank() && unitId.isNotBlank()) {

                    FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                    val sdk = MBridgeSDKFactory.getMBridgeSDK()
                    val map = sdk.getMBConfigurationMap(appId, appKey)
                    // If no configuration map is returned, the SDK is not initialized and the
                    // stored state goes back to NOTHING. The banner view below is still built.
                    map?.let {
                        AdNetworkSetting.setMintegral(context, sdk)
                        // mIsSdkInitialized is set right after this call, without waiting for
                        // either callback. onInitFail only resets the stored state and does not
                        // undo that flag.
                        sdk.init(it, context, object : SDKInitStatusListener {
                            override fun onInitSuccess() {
                                FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.NOTHING)
                                LogUtil.d("cytazo", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                            }

                            override fun onInitFail(message: String?) {
                                FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.NOTHING)
                                LogUtil.d("cytazo", "${logPrefix()}: SDKInitStatusListener.onInitFail message: $message")
                            }
                        })

                        // sdkの初期化チェック
                        mIsSdkInitialized = true
                    } ?: FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.NOTHING)

                    val v = MBBannerView(context)
                    // 2: medium rectangle, 4: standard banner
                    val bannerSize = BannerSize(if (isRectangle()) 2 else 4, 0, 0)
                    // The size type follows isRectangle and the width and height passed are 0. The
                    // on-screen size comes from the layout params set below.
                    v.init(bannerSize, placementId, unitId)

                    if (bannerListener == null) {
                        bannerListener = object  : BannerAdListener {
                            override fun onLoadSuccessed(ids: MBridgeIds?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.onLoadSuccessed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")

                                // With null ids nothing is notified and adInfo is not set, so a
                                // first load leaves isPrepared false.
                                ids?.let { mIds ->
                                    val ad = if (isRectangle()) {
                                        CytazoRectangleAdInfo(this@BannerWorker_Mintegral, adNetworkKey, mIds.placementId)
                                    } else {
                                        CytazoBannerAdInfo(this@BannerWorker_Mintegral, adNetworkKey, mIds.placementId)
                                    }
                                    notifyLoadSuccess(ad)

                                    // Stored after notifyLoadSuccess, so isPrepared called inside
                                    // that notification returns false unless an earlier load
                                    // succeeded.
                                    adInfo = ad
                                }
                            }

                            override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.onLoadFailed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                                // The load-fail report gets code 0 while AdNetworkError gets a
                                // null code. The message is passed through as given, possibly
                                // null.
                                sendLoadFail(adNetworkKey, 0, message)
                                notifyLoadFail(AdNetworkError(adNetworkKey, null, message))
                            }

                            override fun onLogImpression(ids: MBridgeIds?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.onLogImpression placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            }

                            override fun onClick(ids: MBridgeIds?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.onClick placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")

                                notifyClick()
                            }

                            override fun onLeaveApp(ids: MBridgeIds?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.onLeaveApp placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            }

                            override fun closeFullScreen(ids: MBridgeIds?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.closeFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            }

                            override fun showFullScreen(ids: MBridgeIds?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.showFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            }

                            override fun onCloseBanner(ids: MBridgeIds?) {
                                LogUtil.d("cytazo", "${logPrefix()}: BannerAdListener.onCloseBanner placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                            }
                        }
                    }

                    v.setBannerAdListener(bannerListener)

                    // The dp sizes are 300x250 for a rectangle and 320x50 for a banner, converted
                    // to pixels by Util.convertDpToPx for this context.
                    val width = Util.convertDpToPx(context, if (isRectangle()) 300 else 320)
                    val height = Util.convertDpToPx(context, if (isRectangle()) 250 else 50)
                    v.layoutParams = ViewGroup.LayoutParams(width, height)

                    // The view is stored only after its listener and layout params are set, so
                    // preloadAd never loads a view missing either.
                    bannerView = v

                    mSdkVersion = "MAL_17.0.61"
                    LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
                    return
                }

                "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty".let { msg ->
                    LogUtil.d("cytazo", msg)
                    notifyInitFailed(msg)
                    return
                }
            }

            "${logPrefix()}: init is failed. app_key is empty or app_id is empty".let { msg ->
                LogUtil.d("cytazo", msg)
                notifyInitFailed(msg)
                return
            }
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun isPrepared(): Boolean {
        // Both the view and the stored ad info are needed. See adInfo for when the latter is set.
        val ok =  (bannerView != null && adInfo != null)
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $ok")
        return ok
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun preloadAd() {
        // Loads into the view built by initWorker. If init failed or destroy ran, only a log line
        // is written.
        bannerView?.let {
            super.preloadAd()
            it.load()
        } ?: run {
            LogUtil.d("cytazo", "${logPrefix()}: preload - zone_id is null. can not init")
        }
    }

    override fun play() {
        // Unlike isPrepared, only the view's existence is checked, not whether a load succeeded.
        if (bannerView == null) {
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.ALREADY_PLAYING))
            return
        }

        // The mIsPlaying guard keeps repeated play calls from creating more than one viewability
        // checker.
        if (!mIsPlaying) {
            mIsPlaying = true
            createViewableChecker()
        }
    }
}
