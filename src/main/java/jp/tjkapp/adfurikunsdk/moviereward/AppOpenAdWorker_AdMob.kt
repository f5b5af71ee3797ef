/*
 * Serves AdMob app-open ads. initWorker reads ad_unit_id from extras and marks the SDK
 * initialized. preload requests one AppOpenAd, and play shows it on the current activity. The
 * loaded ad lives in appOpenAd: isPrepared reports whether it is set, and dismissal, show failure
 * or destroy clears it so the ad cannot be shown twice. The load and show callbacks are created
 * once, reused, and turn SDK events into the base class's notify calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import androidx.annotation.Keep

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

@Keep
internal class AppOpenAdWorker_AdMob(private val adNetworkKey: String) : AppOpenAdWorker() {
    private var adUnitId: String? = null
    private var appOpenAd: AppOpenAd? = null
    private var loadListener: AppOpenAd.AppOpenAdLoadCallback? = null
    private var playListener: FullScreenContentCallback? = null

    override fun destroy() {
        super.destroy()
        appOpenAd = null
        loadListener = null
        playListener = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    /**
     * The key passed to the constructor picks the name: "6060" and "6220" get their own names, and
     * every other key is "AdMob".
     */
    override fun getAdNetworkName(): String {
        return when (getAdNetworkKey()) {
            "6060" -> "Google Ads Manager"
            "6220" -> "AdMob For MCM"
            else -> "AdMob"
        }
    }

    override fun initWorker() {
        LogUtil.d("cytazo", "${logPrefix()}: init")

        // Stays null when extras is null or has no ad_unit_id entry.
        this.adUnitId = this.extras?.getString("ad_unit_id")
        // The state is INITIALIZING during setup and returns to NOTHING once setup is done.
        FileUtil.saveAdnwState(
            this.mWorkerTag,
            this.getAdNetworkKey(),
            FileUtil.AdnwState.INITIALIZING
        )

        AdNetworkSetting.setAdMob()

        // A missing unit id is only logged and tracked as a severe error; init still completes and
        // marks the SDK initialized.
        if (adUnitId.isNullOrBlank()) {
            val errMsg = "${logPrefix()}: init is failed. ad_unit_id is empty"
            LogUtil.d("cytazo", errMsg)
            CytazoEventTracker.sendSevereError(info = mGetInfo, errMsg = errMsg)
        }

        setMSdkVersion(AdNetworkSetting.getAdMobVersion())

        FileUtil.saveAdnwState(
            this.mWorkerTag,
            this.getAdNetworkKey(),
            FileUtil.AdnwState.NOTHING
        )

        setMIsSdkInitialized(true)
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, CytazoAdNetwork.AdNetwork.ADMOB)
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // True only from onAdLoaded until dismissal, show failure, load failure or destroy clears
        // the ad.
        val isPrepared = appOpenAd != null
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")

        return isPrepared
    }

    override fun preload() {
        // With no app context, nothing is requested and no load error is reported.
        CytazoSdk.appContext?.let { context ->
            if (loadListener == null) {
                loadListener = object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        LogUtil.d("cytazo", "${logPrefix()}: AppOpenAdLoadCallback.onAdFailedToLoad code: ${error.code}")
                        notifyLoadError(error.code, error.message)
                        appOpenAd = null
                    }

                    override fun onAdLoaded(ad: AppOpenAd) {
                        LogUtil.d("cytazo", "${logPrefix()}: AppOpenAdLoadCallback.onAdLoaded")
                        // The qualified this is needed because a plain this inside the object
                        // refers to the callback.
                        this@AppOpenAdWorker_AdMob.appOpenAd = ad
                        notifyLoadSuccess()
                    }
                }
            }
            // super.preload runs right before the request, so the lookup id and load timer match
            // this load.
            loadListener?.let { listener ->
                super.preload()
                val adRequest = AdRequest.Builder().build()
                // A null unit id is sent as an empty string.
                AppOpenAd.load(context, adUnitId ?: "", adRequest, listener)
            }
        }
    }

    override fun play() {
        // The base play runs first, resetting the close guard and the stored status time, even
        // when nothing is shown because no ad is loaded or there is no current activity.
        super.play()
        appOpenAd?.let { ad ->
            CytazoSdk.currentActivity?.let { activity ->
                setMIsPlaying(true)
                // Cleared so a failure in an earlier play does not stop onPlayEnded for this one.
                setMIsFailedPlaying(false)

                if (playListener == null) {
                    playListener = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            // Called when a click is recorded for an ad.
                            LogUtil.d("cytazo", "${logPrefix()}: FullScreenContentCallback.onAdClicked")
                        }

                        override fun onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            LogUtil.d("cytazo", "${logPrefix()}: FullScreenContentCallback.onAdDismissedFullScreenContent")
                            // Cleared before notifyAdClose so isPrepared turns false before the
                            // listener hears of the close.
                            appOpenAd = null
                            // onPlayEnded is skipped when a show failure was recorded during this
                            // play.
                            if (!getMIsFailedPlaying()) {
                                onPlayEnded()
                            }
                            notifyAdClose()
                        }

                        override fun onAdFailedToShowFullScreenContent(error: AdError) {
                            // Called when ad fails to show.
                            LogUtil.d("cytazo", "${logPrefix()}: FullScreenContentCallback.onAdFailedToShowFullScreenContent code: ${error.code}")
                            appOpenAd = null
                            // This path reports a play failure only and does not call
                            // notifyAdClose.
                            notifyPlayFail(error.code, error.message, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
                        }

                        override fun onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            LogUtil.d("cytazo", "${logPrefix()}: FullScreenContentCallback.onAdImpression")
                            // The impression callback, not onAdShowedFullScreenContent, starts the
                            // play-success reporting.
                            notifyPlaySuccess()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when the ad is shown.
                            LogUtil.d("cytazo", "${logPrefix()}: FullScreenContentCallback.onAdShowedFullScreenContent")
                        }
                    }
                }

                // The callback is attached before show so that no show event is missed.
                ad.fullScreenContentCallback = playListener
                ad.show(activity)
            }
        }
    }
}
