/*
 * Answers the skip dialog's buttons. Type 0 sends SKIP tracking, then destroys and closes the ad.
 * Any other type resumes playback and clears infoDialog so a later tap can open a fresh dialog.
 */
package cytazo.tokens

import android.content.DialogInterface
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbTrackingEventType

class RtbSkipDialogListener(private val rtbAd: CytazoRTBAd, private val type: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                CytazoRTBAd.sAdNetworkWorker?.sendTracking(RtbTrackingEventType.SKIP)
                rtbAd.destroyAd()
                rtbAd.closeAd()
            }
            else -> {
                rtbAd.resumePlayback(true)
                rtbAd.infoDialog = null
            }
        }
    }

}
