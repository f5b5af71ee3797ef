package cytazo.tokens

import android.graphics.Point
import android.widget.RelativeLayout
import jp.tjkapp.adfurikunsdk.moviereward.Util
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd

/**
 * Type 0 reports the played interval and schedules itself again;
 * any other type fits the video and end card to the screen size.
 */
class RtbPlaybackRunnable(private val rtbAd: CytazoRTBAd, private val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                rtbAd.lastPlayedTime = System.currentTimeMillis()
                // Whole seconds from playStartTime to lastPlayedTime, truncated; for example,
                // 2500 ms gives 2.
                val sec = (rtbAd.lastPlayedTime - rtbAd.playStartTime) / 1000
                (CytazoRTBAd.sAdNetworkWorker)?.sendPlayedIntervalEvent(sec.toInt())
                val runnable = rtbAd.playedIntervalRunnable
                val handler = rtbAd.handler
                // Reposts playedIntervalRunnable after playedEventInterval seconds. Nothing is
                // scheduled if playedIntervalRunnable or the handler is null.
                if(runnable != null && handler != null) {
                    handler.postDelayed(
                        runnable,
                        rtbAd.playedEventInterval * 1000L
                    )
                }
            }
            else -> {
                try {
                    val displaySize: Point = Util.getDisplaySize(rtbAd)
                    val x = displaySize.x
                    val y = displaySize.y
                    rtbAd.videoWidth = CytazoRTBAd.sAdNetworkWorker?.rtbContent?.video?.media?.width ?: 0
                    rtbAd.videoHeight = CytazoRTBAd.sAdNetworkWorker?.rtbContent?.video?.media?.height ?: 0

                    // Falls back to mediaPlayer's own video size when the content reports no positive
                    // width or height.
                    if(rtbAd.mediaPlayer != null && (rtbAd.videoWidth <= 0 || rtbAd.videoHeight <= 0)) {
                        rtbAd.videoWidth = rtbAd.mediaPlayer?.videoWidth ?: 0
                        rtbAd.videoHeight = rtbAd.mediaPlayer?.videoHeight ?: 0
                    }

                    // Layout changes only when both the screen and video sizes are positive, so no
                    // zero-sized player is set.
                    if (x > 0 && y > 0 && rtbAd.videoWidth > 0 && rtbAd.videoHeight > 0) {
                        val playerSize = Util.convertMoviePlayerSizeByScreen(x, y, rtbAd.videoWidth, rtbAd.videoHeight)
                        val fillRL = RelativeLayout.LayoutParams(playerSize.x, playerSize.y).apply {
                            addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
                        if(rtbAd.mediaPlayer != null) {
                            rtbAd.textureView?.layoutParams = fillRL
                        }
                    }

                    // Resizes endCardView to the screen whenever isEmptyEndCard is false, even when the
                    // video size is unknown.
                    if (!rtbAd.isEmptyEndCard) {
                        rtbAd.endCardView?.changeSize(x, y)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
