/*
 * Watches up to two Boolean state flows and sends a fixed eventback id to the WebView when a
 * collected value equals checkActive. start launches one Main-dispatcher collector in the given
 * scope for each non-null flow, and the collectors run until that scope is cancelled. Values
 * collected while the WebView is null send nothing.
 */
package jp.obvanex.sdk.android.v2.banner.container

import android.webkit.WebView

import jp.obvanex.sdk.android.v2.banner.BannerAdError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow

class StateEventHandler(
    private val coroutineScope: CoroutineScope,
    private var webView: WebView?,
    val eventbackId: String,
    private val visibleState: StateFlow<Boolean>?,
    private val activeState: StateFlow<Boolean>?,
    val checkActive: Boolean,
    /**
     * WebViewに対してイベントを知らせ
     */
    val sendEventback: (webView: WebView, eventbackId: String, data: String?, error: BannerAdError?) -> Unit,
) {
    /**
     * StateFlow hands a new collector its current value, so if the state already equals
     * checkActive the eventback is sent at once; after that, sends happen only on changes, because
     * StateFlow skips equal consecutive values.
     */
    private fun monitorActiveState() {
        coroutineScope.launch(Dispatchers.Main) {
            activeState?.collect {isActivated ->
                webView?.apply {
                    if (isActivated == checkActive) {
                        sendEventback(webView as WebView, eventbackId, null, null)
                    }
                }
            }
        }
    }
    private fun monitorVisibleState() {
        coroutineScope.launch(Dispatchers.Main) {
            visibleState?.collect {isVisible ->
                webView?.apply {
                    if (isVisible == checkActive) {
                        sendEventback(webView as WebView, eventbackId, null, null)
                    }
                }
            }
        }
    }

    /**
     * Affects only values collected after this call; a value that was skipped while the WebView
     * was null is not sent again.
     */
    fun setWebView(webView: WebView) {
        this.webView = webView
    }

    fun start() {
        if (visibleState != null) monitorVisibleState()
        if (activeState != null) monitorActiveState()
    }
}
