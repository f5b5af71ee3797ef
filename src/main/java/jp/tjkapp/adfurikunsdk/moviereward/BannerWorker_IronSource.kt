/*
 * Shows IronSource demand-only banners for one configured instance id, on top of the shared
 * BannerWorker lifecycle. initWorker starts the IronSource SDK with the app key and records this
 * worker's instance id and load generation. preloadAd then tears down the previous banner, builds
 * a new layout, attaches a listener and starts the load. play starts viewability checking once a
 * load has succeeded. The banner layout lives in companion-object fields, so all workers of this
 * class share one current layout, and in destroy only the worker that initialized last tears it
 * down.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import java.lang.ref.WeakReference

internal class BannerWorker_IronSource (private val adNetworkKey: String) : BannerWorker() {

    companion object {
        // Shared across workers; only the worker whose loadId matches may destroy the banner
        private var loadCounter = 0L
        /**
         * Held weakly; bannerLayoutHolder keeps the layout reachable until destroy.
         */
        private var bannerLayoutRef = WeakReference<ISDemandOnlyBannerLayout>(null)
        /**
         * Replaced by every preloadAd of any worker of this class, so it points at the most
         * recently created layout, which is not necessarily this worker's.
         */
        private var bannerLayoutHolder: ISDemandOnlyBannerLayout? = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "IronSource"
    }

    /**
     * Read from options in initWorker. Every listener callback compares the incoming id with it,
     * and a null or blank value makes all callbacks ignore their events.
     */
    private var instanceId: String? = null

    /**
     * Set only by onBannerAdLoaded for the matching instance and reset at the start of each
     * preloadAd. Both isPrepared and play require it.
     */
    private var loaded = false
    /**
     * Generation number taken from loadCounter in initWorker. For example, if two workers
     * initialize in turn they get 1 and 2, and only the worker holding 2 passes the check in
     * destroy.
     */
    private var loadId = 0L

    override fun destroy() {
        super.destroy()

        // A worker whose loadId is older than the shared counter skips teardown, leaving the newer
        // worker's layout in place.
        if (loadCounter == loadId) {
            bannerLayoutRef.get()?.run {
                removeBannerListener()
                IronSource.destroyISDemandOnlyBanner(instanceId)
            }

            // Both shared fields are cleared even when the weak reference was already empty, so
            // afterwards getNativeAdView returns null and isPrepared returns false.
            bannerLayoutRef = WeakReference(null)
            bannerLayoutHolder = null
        }
    }

    override fun getNativeAdView(): View? {
        return bannerLayoutRef.get()
    }

    override fun initWorker() {
        LogUtil.d("cytazo", "${logPrefix()}: init")

        // With no current activity nothing happens: no SDK init and no failure notification.
        CytazoSdk.getCurrentActivity()?.let {
            options?.let { setting ->
                setting.getString("app_key")?.let { appKey ->
                    FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                    // Incremented before the SDK call, so this worker becomes the owner of the
                    // shared banner for the check in destroy.
                    loadId = ++loadCounter
                    instanceId = options?.getString("instance_id")

                    AdNetworkSetting.setIronSource()
                    IronSourceAds.init(it, InitRequest.Builder(appKey)
                        .withLegacyAdFormats(listOf(IronSourceAds.AdFormat.REWARDED, IronSourceAds.AdFormat.INTERSTITIAL, IronSourceAds.AdFormat.BANNER))
                        .build(), object : InitListener {
                        override fun onInitSuccess() {
                            // mIsSdkInitialized is set only here, on success. A failed init leaves
                            // it unchanged and just resets the stored state.
                            mIsSdkInitialized = true
                            FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.NOTHING)
                            LogUtil.d("cytazo", "${logPrefix()}: LevelPlayInitListener.onInitSuccess")
                        }

                        override fun onInitFailed(error: IronSourceError) {
                            FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.NOTHING)
                            LogUtil.d("cytazo", "${logPrefix()}: LevelPlayInitListener.fail onInitFailed: ${error.errorCode}, message: ${error.errorMessage}")
                        }
                    })

                    // Read right after init is requested, without waiting for either callback.
                    mSdkVersion = IronSourceAds.getSdkVersion()
                    LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")

                    return
                }
            }

            "${logPrefix()}: init is failed. app_key is empty".let { msg ->
                LogUtil.e("cytazo", msg)
                // Reached when options or its app_key string is null. A present key takes the
                // return above.
                notifyInitFailed(msg)
            }
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.IRONSOURCE)
    }

    override fun isPrepared(): Boolean {
        // False until a matching onBannerAdLoaded, and false again once preloadAd begins a new
        // load or destroy clears the shared layout.
        val ok = (bannerLayoutRef.get() != null && loaded)
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $ok")
        return ok
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun preloadAd() {
        // Without a current activity the call is ignored and the loading flags are left as they
        // were.
        CytazoSdk.getCurrentActivity()?.let { activity ->
            super.preloadAd()

            mIsLoading = true
            loaded = false

            // Destroys the SDK banner of this worker's instance before a new layout is made for
            // it.
            IronSource.destroyISDemandOnlyBanner(instanceId)

            bannerLayoutRef = WeakReference(null)

            val size = if (isRectangle()) ISBannerSize.RECTANGLE else ISBannerSize.BANNER
            val bannerLayout = IronSource.createBannerForDemandOnly(activity, size)
            bannerLayout.setBannerDemandOnlyListener(object : ISDemandOnlyBannerListener {
                override fun onBannerAdLoaded(instanceId: String?) {
                    val targetId = this@BannerWorker_IronSource.instanceId
                    // Events whose instance id differs from this worker's are dropped. The same
                    // check guards every callback below.
                    if (!targetId.isNullOrBlank() && instanceId == targetId) {
                        LogUtil.d("cytazo", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdLoaded instanceId: $instanceId")

                        val ad = if (isRectangle()) {
                            CytazoRectangleAdInfo(this@BannerWorker_IronSource, adNetworkKey, targetId)
                        } else {
                            CytazoBannerAdInfo(this@BannerWorker_IronSource, adNetworkKey, targetId)
                        }

                        // ロード成功通知
                        notifyLoadSuccess(ad)

                        // Set after notifyLoadSuccess, so code run inside that notification still
                        // sees isPrepared as false.
                        loaded = true
                    }
                }

                override fun onBannerAdLoadFailed(
                    instanceId: String?,
                    error: IronSourceError?
                ) {
                    val targetId = this@BannerWorker_IronSource.instanceId
                    if (!targetId.isNullOrBlank() && instanceId == targetId) {
                        LogUtil.d("cytazo",
                            "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdLoadFailed instanceId: $instanceId, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")

                        // A null error is reported as code 0 with an empty message. loaded stays
                        // false, so isPrepared remains false.
                        val code = error?.errorCode ?: 0
                        val msg = error?.errorMessage ?: ""
                        sendLoadError(adNetworkKey, code, msg)
                        notifyLoadFail(AdNetworkError(adNetworkKey, code, msg))
                    }
                }

                override fun onBannerAdClicked(instanceId: String?) {
                    val targetId = this@BannerWorker_IronSource.instanceId
                    if (!targetId.isNullOrBlank() && instanceId == targetId) {
                        LogUtil.d("cytazo", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdClicked instanceId: $instanceId")

                        // クリック通知
                        notifyClick()
                    }
                }

                override fun onBannerAdLeftApplication(instanceId: String?) {
                    val targetId = this@BannerWorker_IronSource.instanceId
                    if (!targetId.isNullOrBlank() && instanceId == targetId) {
                        LogUtil.d("cytazo", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdLeftApplication instanceId: $instanceId")
                    }
                }

                override fun onBannerAdShown(instanceId: String?) {
                    val targetId = this@BannerWorker_IronSource.instanceId
                    if (!targetId.isNullOrBlank() && instanceId == targetId) {
                        LogUtil.d("cytazo", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdShown instanceId: $instanceId")
                    }
                }
            })

            // The listener is attached and both shared references are set before the load call, so
            // getNativeAdView already returns the new layout while it loads.
            bannerLayoutRef = WeakReference(bannerLayout)
            bannerLayoutHolder = bannerLayout
            IronSource.loadISDemandOnlyBanner(activity, bannerLayout, instanceId)
        }
    }

    override fun play() {
        // Requires a successful load and a still-reachable layout. Otherwise a movie failure is
        // reported and nothing starts.
        if (bannerLayoutRef.get() == null || !loaded) {
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.ALREADY_PLAYING))
            return
        }

        // The mIsPlaying guard means repeated play calls create the viewability checker only once.
        if (!mIsPlaying) {
            mIsPlaying = true
            createViewableChecker()
        }
    }
}
