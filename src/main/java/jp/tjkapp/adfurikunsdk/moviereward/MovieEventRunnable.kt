/*
 * Dispatches one playback event for a MovieData to the primary or the secondary SDK listener,
 * skipping the call when that listener is null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** MovieData イベントコールバック用 (mode: 0-2=primaryListener の再生終了/クローズ/再生開始, 3-=secondaryListener の再生終了/再生開始) */
class MovieEventRunnable(
    val data: MovieData,
    val mode: Int
) : Runnable {
    override fun run() {
        // Any unmatched mode, including negative values and values above 3, ends in the secondary
        // listener's onStartPlaying.
        when (mode) {
            0 -> CytazoSdk.primaryListener?.onFinishedPlaying(data)
            // Close is reported with false as its second argument.
            1 -> CytazoSdk.primaryListener?.onAdClose(data, false)
            2 -> CytazoSdk.primaryListener?.onStartPlaying(data)
            3 -> CytazoSdk.secondaryListener?.onFinishedPlaying(data)
            else -> CytazoSdk.secondaryListener?.onStartPlaying(data)
        }
    }
}
