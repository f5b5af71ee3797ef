/*
 * Holds shared views in lateinit companion fields that other code assigns, and releases them on
 * request. releaseViews checks each field with isInitialized first, so it can run before any are
 * set without throwing. It leaves contextWrapper and closeButton untouched.
 */
package unnamed

import android.content.MutableContextWrapper
import android.webkit.WebView
import jp.obvanex.sdk.android.v2.advideoview.VideoViewWrapper
import jp.obvanex.sdk.android.v2.player.PlayableView

class DisplayManger {
    companion object {
        lateinit var webView: WebView
        lateinit var contextWrapper: MutableContextWrapper
        lateinit var videoViewWrapper: VideoViewWrapper
        lateinit var playableView: PlayableView
        lateinit var closeButton: CloseButtonView

        fun releaseViews() {
            if (::webView.isInitialized) {
                webView.run {
                    // destroy comes last because a WebView can't be used after it.
                    loadUrl("about:blank")
                    clearHistory()
                    removeAllViews()
                    destroy()
                }
            }
            if (::playableView.isInitialized) {
                playableView.run {
                    loadUrl("about:blank")
                    clearHistory()
                    removeAllViews()
                    destroy()
                }
            }

            // The fields stay assigned after release, so a later call repeats these steps on the
            // same objects.
            if (::videoViewWrapper.isInitialized) {
                videoViewWrapper.apply {
                    stopPlayback()
                    setVideoURI(null)
                    clearFocus()
                    suspend()
                    setOnPreparedListener(null)
                    setOnCompletionListener(null)
                    setOnErrorListener(null)
                }
            }
        }
    }
}
