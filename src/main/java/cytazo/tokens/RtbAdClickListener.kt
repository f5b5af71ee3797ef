/*
 * Handles taps on the RTB ad's controls, with type picking the control: 0 toggles sound, 1
 * destroys and closes the ad, and any other value opens a skip-confirmation dialog and pauses
 * playback. The dialog's buttons are RtbSkipDialogListener instances typed 0 and 1, and
 * rtbAd.infoDialog is the state shared between the two classes.
 */
package cytazo.tokens

import android.app.AlertDialog
import android.view.View
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.R
import jp.tjkapp.adfurikunsdk.moviereward.Util
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd

class RtbAdClickListener(private val rtbAd: CytazoRTBAd, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // Passes the inverse of soundOn, so each click flips the state.
                val isSoundOn = !rtbAd.soundOn
                rtbAd.setSoundOn(isSoundOn, true)
            }
            1 -> {
                // Same destroyAd-then-closeAd order as the dialog's skip button, but no SKIP
                // tracking event is sent.
                rtbAd.destroyAd()
                rtbAd.closeAd()
            }
            else -> {
                val dialog = rtbAd.infoDialog
                // A new dialog is built only when none is stored or the stored one is hidden, so
                // repeated taps while it shows don't stack dialogs.
                if(dialog == null || !dialog.isShowing) {
                    val activity = CytazoSdk.currentActivity
                    // With no current activity, the tap does nothing: no dialog and no pause.
                    activity?.let {
                        val country = Util.countryCodeFromRegion
                        // Only an exact "ja" selects Japanese strings; any other code, null
                        // included, gets English.
                        val isJaCountry = "ja" == country
                        // The dialog is not cancelable, so the user must press a button, and those
                        // buttons reset the state.
                        val newDialog = AlertDialog.Builder(it, android.R.style.Theme_Material_Light_Dialog)
                            .setTitle(if(isJaCountry) R.string.cytazo_rtb_skip_dialog_title_ja else R.string.cytazo_rtb_skip_dialog_title_en)
                            .setMessage(if(isJaCountry) R.string.cytazo_rtb_skip_dialog_message_ja else R.string.cytazo_rtb_skip_dialog_message_en)
                            .setPositiveButton(if(isJaCountry) R.string.cytazo_rtb_skip_dialog_positive_btn_ja else R.string.cytazo_rtb_skip_dialog_positive_btn_en, RtbSkipDialogListener(rtbAd, 0))
                            .setNegativeButton(if(isJaCountry) R.string.cytazo_rtb_skip_dialog_negative_btn_ja else R.string.cytazo_rtb_skip_dialog_negative_btn_en, RtbSkipDialogListener(rtbAd, 1))
                            .setCancelable(false)
                            .create()
                        // Stored before show so a later tap sees it showing.
                        rtbAd.infoDialog = newDialog
                        newDialog.show()
                        rtbAd.pausePlayback()
                    }
                }
            }
        }
    }

}
