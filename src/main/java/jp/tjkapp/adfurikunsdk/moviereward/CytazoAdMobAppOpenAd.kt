/*
 * Lets Google Mobile Ads mediation load and show app-open ads through CytazoAppOpenAd. initialize
 * starts the SDK locally and reports success right away. loadAppOpenAd applies the mediation
 * extras, keeps the load callback, reads the ad id from the "parameter" server value, creates
 * CytazoAppOpenAd with its listener the first time, and loads it with a timeout. On prepare
 * success the listener stores the callback returned by loadCallback.onSuccess, which then receives
 * open, close and show-failure events. showAd plays the loaded ad only when given an Activity.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration

/**
 * Custom Event class
 */
class CytazoAdMobAppOpenAd: Adapter(), MediationAppOpenAd {

    /**
     * Created on the first valid load and reused afterwards, so later loads keep the instance
     * built with the first id.
     */
    private var appOpenAd: CytazoAppOpenAd? = null
    private var listener: CytazoAppOpenAdListener? = null
    private var cytazoId: String? = null
    /**
     * Set only from loadCallback.onSuccess; until a load succeeds it is null, and open, close and
     * show-failure events are dropped.
     */
    private var adCallback: MediationAppOpenAdCallback? = null
    /**
     * Replaced on each load, so prepare results go to the most recent request.
     */
    private var loadCallback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>? = null
    private var mediationAppOpenAd: MediationAppOpenAd? = null

    override fun getSDKVersionInfo() = "4.4.0".split(Regex("\\.")).let { sdkSplit ->
        VersionInfo(sdkSplit[0].toInt(), sdkSplit[1].toInt(), sdkSplit[2].toInt() * 100 + (sdkSplit.getOrNull(3)?.toInt() ?: 0))
    }

    override fun getVersionInfo() = "4.4.0".split(Regex("\\.")).let { sdkSplit ->
        VersionInfo(sdkSplit[0].toInt(), sdkSplit[1].toInt(), sdkSplit[2].toInt() * 100 + (sdkSplit.getOrNull(3)?.toInt() ?: 0))
    }

    override fun initialize(context: Context, initializationCompleteCallback: InitializationCompleteCallback, mediationConfigurations: MutableList<MediationConfiguration>) {
        LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: initialize")
        // A non-Activity context is passed as null.
        CytazoSdk.initLocal(context as? Activity)
        // Success is reported at once, without waiting for any SDK result.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadAppOpenAd(mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration, mediationAdLoadCallback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>) {
        LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: loadAppOpenAd")

        //AdMobオプションの設定
        CytazoAdMobOptions.settingCytazoAdMobOptions(mediationAppOpenAdConfiguration.mediationExtras, mediationAppOpenAdConfiguration.isTestRequest)

        // ここで取っておけば、AppOpenAd未作成時にエラーが返せる
        loadCallback = mediationAdLoadCallback

        //サーバーパラメータリストから広告のID取得
        cytazoId = mediationAppOpenAdConfiguration.serverParameters.getString("parameter")

        // A missing or blank parameter skips this block and falls to the "invalid request" failure
        // below.
        cytazoId?.takeIf { it.isNotBlank() }?.run {
            mediationAppOpenAd = this@CytazoAdMobAppOpenAd
            if (appOpenAd == null) {
                appOpenAd = CytazoAppOpenAd(this, mediationAppOpenAdConfiguration.context as? Activity).apply {
                    (listener ?: object: CytazoAppOpenAdListener {
                        override fun onPrepareSuccess(appId: String?) {
                            // mediationAppOpenAd is this adapter; passing it to onSuccess returns
                            // the callback used for the later show events.
                            LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: CytazoAppOpenAdListener.onPrepareSuccess appId=$appId")
                            (mediationAppOpenAd ?: return)
                                .run { adCallback = loadCallback?.onSuccess(this) }
                        }

                        override fun onPrepareFailure(appId: String?, error: CytazoMovieError?) {
                            LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: CytazoAppOpenAdListener.onPrepareFailure appId=$appId, errorCode=${error?.errorCode}")
                            // Every prepare failure is reported as code 3 "no fill", whatever the
                            // Cytazo error was.
                            loadCallback?.onFailure(AdError(3, "no fill", ""))
                        }

                        override fun onStartPlaying(appOpenAdData: AppOpenAdData) {
                            LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: CytazoAppOpenAdListener.onStartPlaying appId=${appOpenAdData.cytazoAppId}")
                            adCallback?.onAdOpened()
                        }

                        override fun onAdClose(appOpenAdData: AppOpenAdData) {
                            LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: CytazoAppOpenAdListener.onAdClose appId=${appOpenAdData.cytazoAppId}")
                            adCallback?.onAdClosed()
                        }

                        override fun onFailedPlaying(appOpenAdData: AppOpenAdData, movieError: CytazoMovieError?) {
                            LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: CytazoAppOpenAdListener.onFailedPlaying appId=${appOpenAdData.cytazoAppId}")
                            // Every play failure is reported to mediation as code 0 "internal
                            // error".
                            adCallback?.onAdFailedToShow(AdError(0, "internal error", ""))
                        }
                    }).also { appOpenAdListener ->
                        listener = appOpenAdListener
                        setCytazoAppOpenAdListener(appOpenAdListener)
                    }
                }
            }

            //timeout設定
            val timeout = CytazoAdMobOptions.convertLoadTimeout(mediationAppOpenAdConfiguration.mediationExtras)
            LogUtil.d("cytazo", "CytazoAdMobAppOpenAd timeout: $timeout")
            // The timeout is multiplied by 1000 before load, so 2.5 becomes 2500; 0 or below falls
            // back to 3000.
            appOpenAd?.load(if (timeout > 0.0) (timeout * 1000).toLong() else 3000L)
        } ?: {
            // Reached for a null or blank parameter, reporting code 1 "invalid request" to the
            // saved load callback.
            loadCallback?.onFailure(AdError(1, "invalid request", ""))
        }.invoke()
    }

    override fun showAd(context: Context) {
        LogUtil.d("cytazo", "CytazoAdMobAppOpenAd: showAd")
        if (context is Activity) {
            // With a non-Activity context nothing is played and no callback fires.
            appOpenAd?.play(context)
        }
    }
}
