/*
 * Runs a BannerMediator step when run: mode 0 starts loading with server cache settings, and any
 * other mode ends a load attempt.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** BannerMediator メインスレッド用 (mode: 0=読み込み開始, その他=AdInfo 未取得時のエラー通知) */
class BannerMediatorRunnable(
    val mediator: BannerMediator,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> mediator.startLoading(GetInfo.CacheExpirationSettings.SERVER_SETTINGS)
            else -> {
                // API_REQUEST_FAILURE is reported only when no ad info was obtained, but the
                // loading flag is cleared in both cases.
                if (mediator.mGetInfo?.adInfo == null) {
                    mediator.notifyLoadFailure(
                        CytazoMovieError(CytazoMovieError.MovieErrorType.API_REQUEST_FAILURE)
                    )
                }
                mediator.mIsLoading = false
            }
        }
    }
}
