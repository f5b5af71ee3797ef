package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.widget.ImageButton

/**
 * Extends the platform ImageButton directly, so the AppCompat lint warning is suppressed.
 */
@SuppressLint("AppCompatCustomView")
class CloseButtonView(context: Context) : ImageButton(context) {

    companion object {
        // Converts a value in dp to pixels for the given context's display
        private fun dipToPixels(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }
}
