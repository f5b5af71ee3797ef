/*
 * Handles a click on an ad view with one of three actions, chosen by mType: flip the mute state of
 * an in-house native ad, open that ad's landing page in an external browser, or close and finish
 * an interstitial.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * mTarget must match mType. Any type other than 0 or 1 is cast to CytazoInterAd, and a mismatch
 * throws ClassCastException.
 */
class AdClickListener(private val mTarget : Any, private val mType : Int) : View.OnClickListener {

    /** クリック時処理 */
    override fun onClick(v: View) {
        when (mType) {
            ID_INHOUSE_MUTE -> {
                val ad = (mTarget as CytazoInHouseNativeAd)
                ad.changeMuteState(! ad.isMute)
            }

            ID_INHOUSE_AD -> {
                val ad = (mTarget as CytazoInHouseNativeAd)
                val worker = CytazoInHouseNativeAd.inHouseWorker
                // With FINISH timing, a click counts only after playback has ended; a null worker
                // passes this test but is stopped by the next check.
                if (worker?.clickValidTiming != NativeAdWorker_9998.ClickValidTiming.FINISH || ad.isPlaybackFinished) {
                    val lpUrl = worker?.lpUrl
                    if (worker != null && lpUrl != null && Util.openExternalBrowser(lpUrl)) {
                        // The click is reported only when the browser was actually opened.
                        worker.onClick()
                    }
                }
            }

            else -> {
                val ad = (mTarget as CytazoInterAd)
                ad.onClose()
                ad.finish()
            }
        }
    }

    companion object {
        private const val ID_INHOUSE_MUTE = 0
        private const val ID_INHOUSE_AD = 1
    }

}
