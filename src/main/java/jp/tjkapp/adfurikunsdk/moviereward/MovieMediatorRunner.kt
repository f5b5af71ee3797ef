/*
 * Task 0 asks the mediator for fresh info under server cache settings; any other value ends a
 * load, reporting API_REQUEST_FAILURE when no ad info has arrived.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class MovieMediatorRunner constructor(
    val target: MovieMediator, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> target.requestGetInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS)
            else -> {
                val info = target.mGetInfo
                if (null == info || null == info.adInfo) {
                    target.notifyLoadError(
                        CytazoMovieError(
                            CytazoMovieError.MovieErrorType.API_REQUEST_FAILURE
                        )
                    )
                }
                // Cleared whether or not an error was reported.
                target.mIsLoading = false
            }
        }
    }
}
