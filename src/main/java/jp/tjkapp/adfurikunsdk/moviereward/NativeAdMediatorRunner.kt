/*
 * Same two jobs as MovieMediatorRunner with the ids swapped: 0 ends a load, reporting
 * API_REQUEST_FAILURE when no ad info has arrived, and any other value requests info under server
 * cache settings.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class NativeAdMediatorRunner constructor(
    val target: NativeAdMediator, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val info = target.mGetInfo
                if (null == info || null == info.adInfo) {
                    target.notifyLoadError(
                        CytazoMovieError(
                            CytazoMovieError.MovieErrorType.API_REQUEST_FAILURE
                        )
                    )
                }
                // Cleared even after an error is reported.
                target.mIsLoading = false
            }
            else -> target.requestGetInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS)
        }
    }
}
