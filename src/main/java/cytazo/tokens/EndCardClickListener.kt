/*
 * Handles taps on an end card view: when the view allows clicks, it opens clickUrl in an external
 * browser and then runs the optional callback.
 */
package cytazo.tokens

import android.view.View
import jp.tjkapp.adfurikunsdk.moviereward.Util
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbEndCardView

class EndCardClickListener(
  @JvmField val cardView: RtbEndCardView,
  @JvmField val clickUrl: String,
  @JvmField val clickCallback: (() -> Unit)?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (cardView.isClickEnabled) {
            Util.openExternalBrowser(clickUrl)
            clickCallback?.invoke()
        }
    }
}
