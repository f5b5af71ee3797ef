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
                rtbAd.B = System.currentTimeMillis()
                // Whole seconds from A to B, truncated; for example, 2500 ms gives 2.
                val sec = (rtbAd.B - rtbAd.A) / 1000
                (CytazoRTBAd.G)?.sendPlayedIntervalEvent(sec.toInt())
                val runnable = rtbAd.l
                val handler = rtbAd.j
                // Reposts l after C seconds. Nothing is scheduled if l or the handler is null.
                if(runnable != null && handler != null) {
                    handler.postDelayed(
                        runnable,
                        rtbAd.C * 1000L
                    )
                }
            }
            else -> {
                try {
                    val displaySize: Point = Util.getDisplaySize(rtbAd)
                    val x = displaySize.x
                    val y = displaySize.y
                    rtbAd.x = CytazoRTBAd.G?.rtbContent?.video?.media?.width ?: 0
                    rtbAd.y = CytazoRTBAd.G?.rtbContent?.video?.media?.height ?: 0

                    // Falls back to o's own video size when the content reports no positive width
                    // or height.
                    if(rtbAd.o != null && (rtbAd.x <= 0 || rtbAd.y <= 0)) {
                        rtbAd.x = rtbAd.o?.videoWidth ?: 0
                        rtbAd.y = rtbAd.o?.videoHeight ?: 0
                    }

                    // Layout changes only when both the screen and video sizes are positive, so no
                    // zero-sized player is set.
                    if (x > 0 && y > 0 && rtbAd.x > 0 && rtbAd.y > 0) {
                        val playerSize = Util.convertMoviePlayerSizeByScreen(x, y, rtbAd.x, rtbAd.y)
                        val fillRL = RelativeLayout.LayoutParams(playerSize.x, playerSize.y).apply {
                            addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
                        if(rtbAd.o != null) {
                            rtbAd.m?.layoutParams = fillRL
                        }
                    }

                    // Resizes b to the screen whenever v is false, even when the video size is
                    // unknown.
                    if (!rtbAd.v) {
                        rtbAd.b?.changeSize(x, y)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
