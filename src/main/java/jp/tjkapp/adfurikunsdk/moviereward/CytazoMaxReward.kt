/*
 * Connects AppLovin MAX's rewarded-ad adapter calls to a single CytazoMovieReward per adapter
 * instance. initialize prepares the Cytazo SDK. loadRewardedAd stores a listener, creates the
 * CytazoMovieReward on first use and calls load(). movieRewardListener then turns Cytazo callbacks
 * into MAX callbacks through the stored rewardListener. showRewardedAd plays only once load has
 * produced a prepared ad, and onDestroy detaches the listener and clears both shared fields.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk

/**
 * Adapter that lets AppLovin MAX load and show rewarded video through CytazoMovieReward. The
 * MAX third-party placement id is used as the Cytazo app id.
 */
class CytazoMaxReward(sdk: AppLovinSdk?) : MediationAdapterBase(sdk), MaxRewardedAdapter {

    /**
     * Holds the latest placement id passed to load, even a blank or invalid one; here it is only
     * used in log output.
     */
    private var appId: String? = null
    private var movieReward: CytazoMovieReward? = null

    /**
     * The first non-null listener from either load or show is kept until onDestroy, and every
     * Cytazo callback goes to it.
     */
    private var rewardListener: MaxRewardedAdapterListener? = null

    override fun getAdapterVersion(): String {

        return "1.0.0"

    }

    override fun getSdkVersion(): String {

        return CytazoSdk.getVersion()

    }

    override fun initialize(
        parameters: MaxAdapterInitializationParameters?,
        activity: Activity?,
        listener: MaxAdapter.OnCompletionListener?
    ) {
        LogUtil.d("cytazo", "CytazoMaxReward: initialize")
        CytazoSdk.initLocal(activity)
        // Success is reported as soon as initLocal returns, with no check of its outcome.
        listener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)

    }

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters?,
        activity: Activity?,
        listener: MaxRewardedAdapterListener?
    ) {
        val placementId = parameters?.getThirdPartyAdPlacementId()
        appId = placementId
        // A listener passed later does not replace one already stored, so a second load still
        // reports through the first listener.
        rewardListener = rewardListener ?: listener

        // A null or blank placement id fails the load with BAD_REQUEST before any
        // CytazoMovieReward is created.
        if (placementId.isNullOrBlank()) {
            LogUtil.d("cytazo", "CytazoMaxReward: loadRewardedAd appId is invalid")
            // This failure goes straight to this call's listener, which may differ from the stored
            // rewardListener.
            listener?.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST)
            return
        }

        LogUtil.d("cytazo", "CytazoMaxReward: loadRewardedAd appId=$appId")

        // One CytazoMovieReward per adapter instance. Later loads reuse it and only call load()
        // again, even if the placement id differs.
        if (movieReward == null) {
            movieReward = CytazoMovieReward(placementId, activity, true).also {
                // The bridge listener is attached once, at creation; reused instances keep it
                // until onDestroy removes it.
                it.setCytazoMovieRewardListener(movieRewardListener)
            }
        }
        movieReward?.load()
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters?,
        activity: Activity?,
        listener: MaxRewardedAdapterListener?
    ) {
        LogUtil.d("cytazo", "CytazoMaxReward: showRewardedAd")
        rewardListener = rewardListener ?: listener

        // With no CytazoMovieReward yet, show does nothing and no callback fires.
        movieReward?.let {
            if (it.isPrepared()) {
                val localExtraParam = parameters?.getLocalExtraParameters()
                // Local extra parameters are forwarded only when the map has at least one entry; a
                // null or empty map uses the plain play().
                if (localExtraParam != null && localExtraParam.size > 0) {
                    it.play(localExtraParam)
                } else {
                    it.play()
                }
            } else {
                // Not-ready goes to the listener passed to this call, as a display failure.
                listener?.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
            }
        }
    }

    /**
     * After this, the next loadRewardedAd builds a fresh CytazoMovieReward and adopts the listener
     * of that call.
     */
    override fun onDestroy() {
        movieReward?.removeCytazoMovieRewardListener()
        movieReward = null
        rewardListener = null
    }

    /**
     * Maps Cytazo events to MAX: prepare success becomes loaded, prepare failure becomes load
     * failed (UNSPECIFIED), start becomes displayed, a play failure becomes display failed
     * (INTERNAL_ERROR), and close becomes reward plus hidden.
     */
    private val movieRewardListener: CytazoMovieRewardListener =
        object : CytazoMovieRewardListener {
            // The isChanged flag is not used; every successful prepare reports a load.
            override fun onPrepareSuccess(isChanged: Boolean) {
                LogUtil.d("cytazo", "CytazoMaxReward: CytazoListener.onPrepareSuccess")
                rewardListener?.onRewardedAdLoaded()
            }

            override fun onPrepareFailure(error: CytazoMovieError) {
                LogUtil.d("cytazo", "CytazoMaxReward: CytazoListener.onPrepareFailure")
                rewardListener?.onRewardedAdLoadFailed(MaxAdapterError.UNSPECIFIED)
            }

            // Finishing playback only logs; the reward is granted in onAdClose.
            override fun onFinishedPlaying(movieRewardData: MovieRewardData) {
                LogUtil.d(
                    "cytazo",
                    "CytazoMaxReward: CytazoListener.onFinishedPlaying appId=${movieRewardData.cytazoAppId}"
                )
            }

            override fun onAdClose(movieRewardData: MovieRewardData, forcedFinish: Boolean) {
                LogUtil.d(
                    "cytazo",
                    "CytazoMaxReward: CytazoListener.onAdClose appId=${movieRewardData.cytazoAppId}"
                )
                // Close grants the reward only when the play was not force-finished. The reward is
                // sent before the hidden callback.
                rewardListener?.apply {
                    if (!forcedFinish) this.onUserRewarded(reward)
                    this.onRewardedAdHidden()
                }
            }

            override fun onStartPlaying(movieRewardData: MovieRewardData) {
                LogUtil.d(
                    "cytazo",
                    "CytazoMaxReward: CytazoListener.onStartPlaying appId=${movieRewardData.cytazoAppId}"
                )
                rewardListener?.onRewardedAdDisplayed()
            }

            override fun onFailedPlaying(
                movieRewardData: MovieRewardData,
                error: CytazoMovieError
            ) {
                LogUtil.d(
                    "cytazo",
                    "CytazoMaxReward: CytazoListener.onFailedPlaying appId=${movieRewardData.cytazoAppId}"
                )
                rewardListener?.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR)
            }
        }
}
