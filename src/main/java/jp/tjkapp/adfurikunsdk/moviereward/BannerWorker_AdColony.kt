/*
 * Shows AdColony banner or medium-rectangle views, with the size picked by isRectangle().
 * initWorker configures the AdColony SDK from the app_id and zone_id settings. preload then
 * requests a view for that zone through one cached listener, which stores the filled view and
 * reports it to the base worker as banner or rectangle ad info. isPrepared and play both depend on
 * that stored view, and destroy releases it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyZone

/**
 * AdColonyのWorker（バナー）
 *
 * @param adNetworkKey このWorkerのキー
 *
*/
internal open class BannerWorker_AdColony(private val adNetworkKey: String) : BannerWorker() {

    private var zoneId: String? = null
    /**
     * Filled view from the last successful request; getNativeAdView returns it, and it is the only
     * readiness signal.
     */
    private var adView: AdColonyAdView? = null
    private var adListener: AdColonyAdViewListener? = null

    override fun getNativeAdView(): View? = adView

    override fun getAdNetworkKey(): String { return adNetworkKey }

    override fun getAdNetworkName(): String { return "AdColony" }

    override fun isProvideTestMode(): Boolean { return false }

    override fun initWorker() {
        LogUtil.debug("cytazo", logPrefix() + ": init")
        // Without a current activity, init returns silently before reading any settings and
        // without reporting an init failure.
        val activity = CytazoSdk.getCurrentActivity() ?: return

        val adNetworkData = getMovieRewardData()
        // The also block runs only when app_id is non-null and yields app_id itself, so the ==
        // null test fails init only for a missing app_id; an empty app_id still reaches the zone
        // check.
        if (adNetworkData?.getString("app_id")?.also { appKey ->
                zoneId = getMovieRewardData()?.getString("zone_id")
                if (zoneId == null || zoneId.isNullOrBlank()) {
                    val message = logPrefix() + ": init is failed. zone_id & all_zones is empty"
                    LogUtil.debug_e("cytazo", message)
                    notifyInitFail(message)
                } else {
                    val adColonyAppOptions = AdColonyAppOptions()
                    AdNetworkSetting.setAdColony(adColonyAppOptions, mIsTestMode)
                    AdColony.configure(activity, adColonyAppOptions, appKey)
                }
                // The SDK version is recorded whenever app_id exists, even when zone_id is blank
                // and configure was skipped.
                mSdkVersion = AdColony.getSDKVersion()
                LogUtil.debug("cytazo", logPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)
            } == null) {
            val message = logPrefix() + ": init is failed. app_id is empty"
            LogUtil.debug_e("cytazo", message)
            notifyInitFail(message)
        }
    }

    override fun isCheckParams(adNetworkData: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(adNetworkData, CytazoAdNetwork.AdNetwork.ADCOLONY)
    }

    override fun isPrepared(): Boolean {
        val isPrepared = adView != null
        LogUtil.debug("cytazo", logPrefix() + ": try isPrepared: " + isPrepared)
        return isPrepared
    }

    override fun play() {
        // A missing view fails with AD_NOT_READY; otherwise only the first call marks play as
        // started and creates the viewable checker, and later calls change nothing.
        if (adView == null) {
            val cytazoMovieError = CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY)
            notifyMovieFailed(cytazoMovieError)
            return
        }

        if (!isPlayStarted()) {
            setPlayStarted(true)
            createViewableChecker()
        }
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("cytazo", logPrefix() + ": preload - already loading... skip")
            return
        }

        if (zoneId.isNullOrBlank()) {
            LogUtil.debug("cytazo", logPrefix() + ": preload - zone_id is null. can not init")
            return
        }

        super.preload()
        // Setting mIsLoading here makes the guard above skip a second preload that arrives before
        // the callback.
        mIsLoading = true

        AdColony.requestAdView(zoneId, getAdListener(),
                if (isRectangle()) AdColonyAdSize.MEDIUM_RECTANGLE else AdColonyAdSize.BANNER)
    }

    override fun destroy() {
        super.destroy()
        // adListener is not cleared here; the next request reuses it.
        adView?.destroy()
        adView = null
    }

    fun getAdListener(): AdColonyAdViewListener {
        // Keeps a handle to the worker, because inside the anonymous listener this refers to the
        // listener.
        val worker = this@BannerWorker_AdColony
        if (adListener == null) {
            adListener = object : AdColonyAdViewListener() {
                override fun onRequestFilled(adColonyAdView: AdColonyAdView) {
                    LogUtil.debug("cytazo", logPrefix() + ": onRequestFilled")
                    adView = adColonyAdView

                    // The ad info carries the zone id reported by the filled view, wrapped as
                    // rectangle or banner info to match isRectangle().
                    val nativeAdInfo =
                            if (isRectangle())CytazoRectangleAdInfo(worker, getAdNetworkKey(), adColonyAdView.zoneId)
                            else    CytazoBannerAdInfo(worker, getAdNetworkKey(), adColonyAdView.zoneId)
                    notifyLoadSuccess(nativeAdInfo)
                }

                override fun onRequestNotFilled(zone: AdColonyZone?) {
                    super.onRequestNotFilled(zone)
                    LogUtil.debug("cytazo", logPrefix() + ": onRequestNotFilled")
                    val noFillMsg = "no fill"
                    // A no-fill sends error code 0 with the message no fill to both the load-fail
                    // report and the AdNetworkError.
                    sendLoadFail(getAdNetworkKey(), 0, noFillMsg)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, noFillMsg))
                }

                override fun onOpened(ad: AdColonyAdView?) {
                    super.onOpened(ad)
                    LogUtil.debug("cytazo", logPrefix() + ": onOpened")
                }

                override fun onClosed(ad: AdColonyAdView?) {
                    super.onClosed(ad)
                    LogUtil.debug("cytazo", logPrefix() + ": onClosed")
                }

                // Only clicks reach the base worker; open, close and leaving the app are just
                // logged.
                override fun onClicked(ad: AdColonyAdView?) {
                    super.onClicked(ad)
                    LogUtil.debug("cytazo", logPrefix() + ": onClicked")
                    notifyClick()
                }

                override fun onLeftApplication(ad: AdColonyAdView?) {
                    super.onLeftApplication(ad)
                    LogUtil.debug("cytazo", logPrefix() + ": onLeftApplication")
                }
            }
        }

        return adListener!!
    }

}
