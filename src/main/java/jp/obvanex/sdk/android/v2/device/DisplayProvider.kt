/*
 * Reads the screen metrics once, during construction, through the window manager of the wrapped
 * context. It keeps them as an immutable Display that getDisplay returns on every call. Width and
 * height are the pixel counts from DisplayMetrics, and the resolution is its density factor.
 */
package jp.obvanex.sdk.android.v2.device

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager
import jp.obvanex.sdk.android.v2.IContextWrapper

class DisplayProvider(contextWrapper: IContextWrapper) : IDisplayProvider {
    private val display: IDisplay
    private var displayWidth: Int = 0
    private var displayHeight: Int = 0
    private var displayResolution: Float = 0.0f

    override fun getDisplay(): IDisplay {
        return display
    }

    init {
        val displayMetrics = getDisplayMetrics(contextWrapper)
        if (getDisplayOrientation(contextWrapper) == Configuration.ORIENTATION_LANDSCAPE) {
            displayHeight = displayMetrics.heightPixels
            displayWidth = displayMetrics.widthPixels
        }
        else {
            displayWidth = displayMetrics.widthPixels
            displayHeight = displayMetrics.heightPixels
        }
        displayResolution = displayMetrics.density
        // Built last, after all three fields are set. Nothing changes those fields afterward, so
        // the Display stays fixed for this provider's lifetime.
        display = Display(displayWidth, displayHeight, displayResolution)
    }

    private fun getDisplayMetrics(wrapper: IContextWrapper): DisplayMetrics {
        val metrics = DisplayMetrics()
        val wm = wrapper.getContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getMetrics fills the passed metrics object in place rather than returning a new one.
        wm.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    private fun getDisplayOrientation(wrapper: IContextWrapper): Int {
        return wrapper.getContext.resources.configuration.orientation
    }
}
