/*
 * Adapts AdColony interstitial ads to the worker lifecycle. initWorker reads app_id and zone_id
 * from adParams and configures the SDK. preload then requests an interstitial for that zone, and
 * one cached listener stores the filled ad and reports fill, no-fill, start, completion and close
 * through the base class notify methods. zoneId, set in initWorker, decides whether preload
 * requests anything and which listener callbacks count. interstitial holds the current ad until
 * the next preload or destroy releases it, so init must run before preload, and preload before
 * isPrepared and play.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone

internal class AdNetworkWorker_AdColony(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set only by initWorker from the zone_id parameter. A null or blank value makes preload
     * return early and makes the listener ignore every fill and no-fill callback.
     */
    private var zoneId: String? = null
    /**
     * Holds the ad delivered by onRequestFilled; isPrepared and play read it. releaseInterstitial
     * destroys and clears it before each new request and on destroy.
     */
    private var interstitial: AdColonyInterstitial? = null
    private var listener: AdColonyInterstitialListener? = null

    private fun releaseInterstitial(){
        interstitial?.destroy()
        interstitial = null
    }

    override fun destroy() {
        super.destroy()
        releaseInterstitial()
    }

    val adListener: AdColonyInterstitialListener
        get(){
            // Built on first access and cached in listener, so every requestInterstitial call
            // passes the same object. Its callbacks compare against the current zoneId, not the
            // value it had when the request was made.
            if (listener == null){
                listener = object : AdColonyInterstitialListener(){
                    override fun onClicked(ad: AdColonyInterstitial?) {
                        LogUtil.detail("cytazo", "${logPrefix()}: adListener.onClicked")
                    }

                    override fun onClosed(ad: AdColonyInterstitial?) {
                        // Completion is reported only when ad is non-null. Any other close
                        // counts as a failed play. Close and finish are
                        // reported in both cases.
                        if (ad != null) {
                            LogUtil.detail("cytazo", "${logPrefix()}: adListener.onClosed Success")
                            notifyPlayComplete()
                        } else {
                            LogUtil.detail("cytazo", "${logPrefix()}: adListener.onClosed Failed")
                            notifyFailedPlaying()
                        }
                        notifyAdClose()
                        afterAdClose()
                    }

                    override fun onExpiring(ad: AdColonyInterstitial?) {
                        LogUtil.detail("cytazo", "${logPrefix()}: adListener.onExpiring")
                    }

                    override fun onOpened(ad: AdColonyInterstitial?) {
                        LogUtil.detail("cytazo", "${logPrefix()}: adListener.onOpened")
                        // The base class flag stops repeated onOpened calls from reporting start
                        // more than once while the flag stays set.
                        if (!isStartNotified()) {
                            setStartNotified(true)
                            notifyStartPlaying()
                        }
                    }

                    override fun onRequestFilled(ad: AdColonyInterstitial) {
                        // Fills for another zone are dropped. With zoneId "A", an ad whose zoneID
                        // is "B" is neither stored nor reported, so isPrepared stays false.
                        if (zoneId.isNullOrBlank().not() && zoneId == ad.zoneID) {
                            LogUtil.detail("cytazo", "${logPrefix()}: adListener.onRequestFilled")
                            interstitial = ad
                            notifyPrepareSuccess()
                        }
                    }

                    override fun onRequestNotFilled(zone: AdColonyZone?) {
                        if (zoneId.isNullOrBlank().not() && zoneId == zone?.zoneID) {
                            LogUtil.detail("cytazo", "${logPrefix()}: adListener.onRequestNotFilled")
                            // A no-fill for this zone is sent with error code 0 and then reported
                            // as a load failure. No-fills for other zones are dropped, as fills
                            // are.
                            sendLoadFail(getAdNetworkKey(), 0, null, true)
                            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                        }
                    }
                }
            }
            return listener as AdColonyInterstitialListener
        }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${logPrefix()}: init")

        // With no current activity nothing runs: the SDK is not configured and no init failure is
        // reported.
        CytazoSdk.getCurrentActivity()?.let { activity ->
            adParams()?.getString("app_id")?.let { appId ->
                zoneId = adParams()?.getString("zone_id")
                // A blank zone_id fails init, but the SDK version below is still recorded, because
                // that read sits inside the app_id block and not inside the else branch.
                if (zoneId.isNullOrBlank()) {
                    "${logPrefix()}: init is failed. zone_id & all_zones is empty".let { errMsg ->
                        LogUtil.debug_e("cytazo", errMsg)
                        notifyInitFailed(errMsg)
                    }
                } else {
                    val options = AdColonyAppOptions().apply {
                        AdNetworkSetting.setAdColony(this, mIsTestMode)
                    }
                    AdColony.configure(activity, options, appId)
                }
                AdColony.getSDKVersion().let {
                    mSdkVersion = it
                    LogUtil.debug("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
                }
            } ?: kotlin.run {
                "${logPrefix()}: init is failed. app_id is empty".let { errMsg ->
                    LogUtil.debug_e("cytazo", errMsg)
                    notifyInitFailed(errMsg)
                }
            }
        }
    }

    override fun isCheckParams(cytazoMovieInfo: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(cytazoMovieInfo, CytazoAdNetwork.AdNetwork.ADCOLONY)
    }

    override fun isPrepared(): Boolean {
        // Ready only when a filled ad exists, has not expired and is not playing. A null
        // interstitial gives false.
        val isPrepared: Boolean = interstitial?.let { !it.isExpired && !mIsPlaying } ?: kotlin.run { false }

        LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()

        // Set before show so that isPrepared reports false for the ad being played. If
        // interstitial is null, show is skipped but the flag is still set.
        mIsPlaying = true
        this.interstitial?.show()
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${logPrefix()}: preload - already loading... skip")
            return
        }

        // 広告設定が無ければ初期化は成功しなかったということ
        releaseInterstitial()
        if (zoneId.isNullOrBlank()){
            LogUtil.debug("cytazo", "${logPrefix()}: preload - zone_id is null. can not init")
            return
        }

        // Reached only after both early returns pass, so a skipped or aborted preload never calls
        // the base implementation.
        super.preload()
        AdColony.requestInterstitial(zoneId, adListener)
    }

    override fun getAdNetworkName(): String {
        return "AdColony"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }
}
