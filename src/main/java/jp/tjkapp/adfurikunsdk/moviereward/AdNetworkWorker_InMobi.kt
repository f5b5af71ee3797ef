/*
 * Connects the InMobi SDK to the shared AdNetworkWorker flow. initWorker reads account_id and
 * placement_id from params, records the placement and starts InMobiSdk. loadAd then builds a new
 * InMobiInterstitial, isPrepared asks it whether it is ready, and play shows it. initWorker has to
 * run first, because placementId stays 0 until then. Load and display results come back through
 * AdNetworkWorker_InMobiInterstitialListener, which calls into this worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.inmobi.ads.InMobiInterstitial
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

open class AdNetworkWorker_InMobi(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Parsed from the placement_id string in initWorker, where toLong throws NumberFormatException
     * if the text is not a whole number.
     */
    private var placementId: Long = 0
    private var interstitial: InMobiInterstitial? = null
    private var interstitialListener: AdNetworkWorker_InMobiInterstitialListener? = null

    override fun destroy() {
        super.destroy()
        interstitial = null
        interstitialListener = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "InMobi"
    }

    override fun initWorker() {
        CytazoSdk.getAppContext()?.let { context ->
            val placement = params?.getString("placement_id")
            val accountId = params?.getString("account_id")
            // A blank account or placement reports an init error and returns before any state is
            // saved or the SDK is called.
            if (accountId.isNullOrBlank() || placement.isNullOrBlank()) {
                val msg = tag() + ": init is failed. account_id or placement_id is empty"
                LogUtil.d("cytazo", msg)
                notifyInitError(msg)
                return
            }
            // The state is marked INITIALIZING here and set back to NOTHING in the SDK callback,
            // whether init failed or succeeded.
            FileUtil.saveAdnwState(
                callback,
                getAdNetworkKey(),
                FileUtil.AdnwState.INITIALIZING
            )

            placementId = placement.toLong()

            InMobiSdk.init(context, accountId, null, object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    if (error != null) {
                        LogUtil.e("cytazo", "InMobi Init failed -" + error.message)
                    } else {
                        LogUtil.e("cytazo", "InMobi Init Successful")
                    }
                    FileUtil.saveAdnwState(
                        callback,
                        getAdNetworkKey(),
                        FileUtil.AdnwState.NOTHING
                    )
                }
            })
            // This is set as soon as init is called, before its callback arrives, so
            // isSdkInitialized also checks InMobiSdk itself.
            mIsSdkInitialized = true

            AdNetworkSetting.setInMobi(mIsTestMode)

            mSdkVersion = InMobiSdk.getVersion()
            LogUtil.d("cytazo", tag() + ": >>>>>> sdk_version:" + mSdkVersion)
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.INMOBI)
    }

    final override fun isSdkInitialized(): Boolean {
        return mIsSdkInitialized && InMobiSdk.isSDKInitialized()
    }

    override fun isPrepared(): Boolean {
        val isPrepared = interstitial?.isReady ?: false
        LogUtil.d("cytazo", tag() + ": try isPrepared: " + isPrepared)
        return isPrepared
    }

    final override fun loadAd() {
        CytazoSdk.getAppContext()?.let { context ->
            super.loadAd()
            // One listener is created on the first load and reused after that, while every load
            // replaces the stored interstitial with a new one.
            val listener = interstitialListener
                    ?: AdNetworkWorker_InMobiInterstitialListener(this).also { interstitialListener = it }
            val interstitial = InMobiInterstitial(context, placementId, listener).also { this.interstitial = it }
            interstitial.load()
        }
    }

    override fun play() {
        super.play()
        // With no interstitial loaded, only super.play runs and mIsPlaying is left unchanged.
        interstitial?.let { ad ->
            ad.show()
            mIsPlaying = true
        }
    }
}
