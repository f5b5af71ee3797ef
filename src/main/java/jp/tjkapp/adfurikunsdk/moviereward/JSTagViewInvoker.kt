/*
 * Runs one of two callbacks on a CytazoJSTagView: taskId 0 reports rendering and any other value
 * reports showing, both passing the loader's current key.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class JSTagViewInvoker constructor(
    val target: CytazoJSTagView,
    val taskId: Int) : () -> Unit {
    override fun invoke() {
        when (taskId) {
            0 -> if (null != target.listener) {
                target.listener!!.onAdRender(target.htmlLoader.currentKey())
            }
            else -> {
                // Set even when no listener is attached.
                target.isShown = true
                if (null != target.listener) {
                    target.listener!!.onShow(target.htmlLoader.currentKey(), target.htmlLoader.isWebViewBitmapEmpty)
                }
            }
        }
    }
}
