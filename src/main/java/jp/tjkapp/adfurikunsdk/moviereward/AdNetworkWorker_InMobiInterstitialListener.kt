/*
 * Receives InMobi interstitial events for one AdNetworkWorker_InMobi and turns them into calls on
 * that worker. A successful load stores the creative id and reports the ad as prepared, and a
 * failed load reports an AdNetworkError carrying the request status message. Display start and
 * display failure become play-started and play-failed notices, and dismissal sends the close
 * notice and clears the worker state. The finish notice is sent from either the rewards callback
 * or the dismissal, depending on the worker's shouldNotifyFinish flag. Fetch, payload, impression
 * and leave-application events are only logged.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class AdNetworkWorker_InMobiInterstitialListener(private val worker: AdNetworkWorker_InMobi) :
    InterstitialAdEventListener() {

    override fun onAdWillDisplay(adUnit: InMobiInterstitial) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdWillDisplay")
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdDisplayed")
        worker.onPlayStarted()
    }

    override fun onAdDisplayFailed(adUnit: InMobiInterstitial) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdDisplayFailed")
        // Every display failure is reported as INTERNAL_ERROR, since this callback receives no
        // error detail.
        worker.notifyFailedPlaying(errorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
    }

    override fun onAdDismissed(adUnit: InMobiInterstitial) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdDismissed")
        // When shouldNotifyFinish is true, finish is sent on dismissal. When it is false,
        // onRewardsUnlocked sends it instead.
        if (worker.shouldNotifyFinish()) {
            worker.notifyFinishPlaying()
        }
        worker.notifyAdClose()
        // Runs after the finish and close notices have been sent.
        worker.clearState()
    }

    override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdLoadSucceeded")
        // The creative id is stored before success is reported, so it is already set when
        // notifyPrepareSuccess runs.
        worker.creativeId = adMetaInfo.creativeID
        worker.notifyPrepareSuccess()
    }

    override fun onAdLoadFailed(adUnit: InMobiInterstitial, adRequestStatus: InMobiAdRequestStatus) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdLoadFailed")
        // The error carries the worker's network key, null for the second argument, and the InMobi
        // status message.
        worker.notifyLoadError(AdNetworkError(worker.getAdNetworkKey(), null, adRequestStatus.message))
    }

    override fun onUserLeftApplication(inMobiInterstitial: InMobiInterstitial) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onUserLeftApplication")
    }

    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, params: Map<Any, Any>?) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdClicked")
        // The click params may be null, and in that case nothing beyond the click itself is
        // logged.
        params?.let { p ->
            for (key in p.keys) {
                val value = p[key]
                LogUtil.v("cytazo", "Clicked $value $key")
            }
        }
    }

    override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, params: Map<Any, Any>) {
        LogUtil.d("cytazo", "Ad rewards unlocked!")
        for (key in params.keys) {
            val value = params[key]
            LogUtil.v("cytazo", "Unlocked $value $key")
        }
        // This is the opposite check to onAdDismissed, so finish is sent here only when the
        // dismissal path will not send it.
        if (!worker.shouldNotifyFinish()) {
            worker.notifyFinishPlaying()
        }
    }

    override fun onRequestPayloadCreated(bytes: ByteArray?) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onRequestPayloadCreated")
    }

    override fun onRequestPayloadCreationFailed(adRequestStatus: InMobiAdRequestStatus) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onRequestPayloadCreationFailed")
    }

    override fun onAdFetchSuccessful(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdFetchSuccessful")
    }

    override fun onAdFetchFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdFetchFailed")
    }

    override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
        LogUtil.d("cytazo", worker.tag() + ": InterstitialAdEventListener.onAdImpression")
    }
}
