package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd

/**
 * Click handler of the RTB ad screen's views by index: 5 is the privacy (opt-out) icon, which opens the
 * opt-out page in the browser.
 */
class IndexedClickListener(val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index != 5) return
        CytazoRTBAd.sAdNetworkWorker?.rtbContent?.optOut?.url?.let {
            Util.openExternalBrowser(it)
        }
    }
}
