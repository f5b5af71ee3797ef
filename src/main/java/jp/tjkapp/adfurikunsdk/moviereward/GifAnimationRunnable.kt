/*
 * Drives GIF playback for a CytazoRewardAdView. The animation mode walks the decoder's frames,
 * stores each one in the view's shared frameBitmap and posts frameDrawRunnable to the main
 * handler. The drawing mode shows whatever frameBitmap holds at that moment.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** GIF アニメーション用（mode: 0=通常描画, 1=アニメーション） */
class GifAnimationRunnable(
    val view: CytazoRewardAdView,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                try {
                    val bitmap = view.frameBitmap
                    // A missing or recycled bitmap is skipped, and any exception is swallowed, so
                    // only that frame is dropped.
                    if (bitmap != null && !bitmap.isRecycled) {
                        view.setImageBitmap(view.frameBitmap)
                    }
                } catch (_: Exception) {
                }
            }
            else -> {
                val frameCount = view.gifDecoder?.mFrameCount ?: 0
                val loopCount = view.gifDecoder?.mLoopCount ?: 0
                var loopNum = 0

                // The loop sleeps between frames, so it belongs on a background thread; on the
                // main thread, the posted draws would wait until it ended. A loopCount of 0
                // repeats until isAnimating turns false. A loopCount of 2 plays three passes
                // (loopNum 1, 2, 3). isAnimating is checked only after a full pass.
                do {
                    for (x in 0 until frameCount) {
                        view.frameBitmap = view.gifDecoder?.getFrame(x)
                        val delay = view.gifDecoder?.getDelay(x) ?: 0
                        // A negative delay becomes 0, because Thread.sleep rejects negative
                        // values.
                        val delayMs = if (delay >= 0) delay.toLong() else 0L

                        // フレーム描画はメインスレッドで行う
                        view.frameDrawRunnable?.let { runnable ->
                            CytazoSdk.mainThreadHandler?.post(runnable)
                        }

                        try {
                            // An interrupt only cuts the current wait short, and playback goes on
                            // with the next frame.
                            Thread.sleep(delayMs)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                    if (loopCount != 0) {
                        loopNum++
                    }
                } while (view.isAnimating && loopNum <= loopCount)
            }
        }
    }
}
