/*
 * Delivers a MovieData playback failure to one of the SDK listeners. A null listener makes the
 * call a no-op.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** MovieData エラーコールバック用 (mode: 0=primaryListener, その他=secondaryListener) */
class MovieErrorRunnable(
    val data: MovieData,
    val error: CytazoMovieError,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> CytazoSdk.primaryListener?.onFailedPlaying(data, error)
            else -> CytazoSdk.secondaryListener?.onFailedPlaying(data, error)
        }
    }
}
