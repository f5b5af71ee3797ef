/*
 * Pads a view by the system bar insets so its content is not drawn under the status or navigation
 * bars, then returns the insets unchanged.
 */
package jp.obvanex.sdk.android.v2

import android.view.View
import android.view.WindowInsets

internal class InsetsListener :
        View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
      val systemInsets = insets.getInsets(WindowInsets.Type.systemBars())
      view.setPadding(
          systemInsets.left,
          systemInsets.top,
          systemInsets.right,
          systemInsets.bottom
      )

      return insets
    }
}
