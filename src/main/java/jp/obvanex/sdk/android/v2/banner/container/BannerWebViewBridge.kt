/*
 * Defines how an AdContainer's WebView talks to native code. Page URL requests arrive through
 * handleUrlRequest. Results go back to the page either as replies to a callback id or as
 * eventbacks keyed by an eventback id.
 */
package jp.obvanex.sdk.android.v2.banner.container

import android.net.Uri
import android.webkit.WebView

import jp.obvanex.sdk.android.v2.banner.BannerAdError

interface BannerWebViewBridge {
    fun handleUrlRequest(webView: WebView, uri: Uri): Boolean
    fun setEventListener(listener: BannerEventListener)
    fun startAd(webView: WebView)
    fun sendCallback(webView: WebView, callbackId: String, data: String?, error: BannerAdError?)
    /**
     * data and error default to null for eventbacks with no payload, which is how
     * StateEventHandler sends them.
     */
    fun sendEventback(webView: WebView, eventbackId: String, data: String? =null, error: BannerAdError? = null)

    /**
     * AdContainer forwards each of these to its BannerAdListener, naming the container the event
     * concerns.
     */
    interface BannerEventListener {
        fun onClick(container: AdContainer)
        fun onFailed(container: AdContainer, error: BannerAdError)
        fun onFinish(container: AdContainer)
        fun onImpression(container: AdContainer)
        fun onLeftApplication(container: AdContainer)
        fun onLoad(container: AdContainer)
        fun onReward(container: AdContainer, reward: String)
    }
}
