/*
 * Delivers an app-open ad's prepare result when run: mode 0 reports a NO_AD_NETWORK failure, and
 * every other mode calls onPrepareSuccess with the ad's appId.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** CytazoAppOpenAd 系スレッド用 (mode: 0=prepareFailure, 1=prepareSuccess) */
class AppOpenAdRunnable(
    val ad: CytazoAppOpenAd,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> ad.notifyPrepareFailure(CytazoMovieError.MovieErrorType.NO_AD_NETWORK)
            else -> ad.listener?.onPrepareSuccess(ad.appId)
        }
    }
}
