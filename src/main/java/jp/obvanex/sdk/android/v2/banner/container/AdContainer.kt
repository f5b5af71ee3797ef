/*
 * Hosts one WebView in a FrameLayout and loads a fixed banner HTML page when the container is
 * built, with JavaScript and DOM storage on and a transparent background. Navigation requests from
 * the page go to a RealBannerWebViewBridge, which is built from the ad request, the visible and
 * active state flows, this container and a shared coroutine scope. Bridge events are passed on to
 * the BannerAdListener, and onLoad also sets isLoaded. A page load failure is reported to the
 * listener at most once, through isErrorNotified. destroy cancels the scope and then tears down
 * the WebView on the main thread.
 */
package jp.obvanex.sdk.android.v2.banner.container

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import jp.obvanex.sdk.android.v2.Logger
import jp.obvanex.sdk.android.v2.banner.BannerAdError
import jp.obvanex.sdk.android.v2.banner.BannerAdListener
import jp.obvanex.sdk.android.v2.banner.BannerAdRequest
import jp.obvanex.sdk.android.v2.errorcode.ErrorCode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

import org.json.JSONObject

@SuppressLint("ViewConstructor")
class AdContainer(
    context: Context,
    val bannerAdRequest: BannerAdRequest,
    private val _visible: StateFlow<Boolean>,
    internal val _active: StateFlow<Boolean>,
    private val _listener: BannerAdListener
): FrameLayout(context) {
    /**
     * Set to true only by the bridge's onLoad and never reset here, so it stays true after
     * destroy.
     */
    var isLoaded: Boolean = false
        private set
    private val _webView: WebView = WebView(context)
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings; the bridge
     * shares this scope, and destroy cancels it.
     */
    private val _scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Built while the properties are initialised, before init attaches the event listener, so the
     * bridge receives this container while it is still being constructed.
     */
    private val webViewBridge: RealBannerWebViewBridge = RealBannerWebViewBridge(context,
        bannerAdRequest, _visible, _active, this, _scope)
    /**
     * Lets only the first qualifying main-frame failure reach the listener; init sets it to false
     * before the page starts loading.
     */
    private var isErrorNotified: Boolean
    init {
        // Passes each bridge event to the BannerAdListener unchanged; onLoad first marks the
        // container loaded, so the listener already sees isLoaded as true.
        webViewBridge.setEventListener(object: BannerWebViewBridge.BannerEventListener {
            override fun onClick(container: AdContainer) { _listener.onClick(container) }
            override fun onFailed(container: AdContainer, error: BannerAdError) { _listener.onFailed(container, error) }
            override fun onFinish(container: AdContainer) { _listener.onFinish(container) }
            override fun onImpression(container: AdContainer) { _listener.onImpression(container) }
            override fun onLeftApplication(container: AdContainer) { _listener.onLeftApplication(container) }
            override fun onLoad(container: AdContainer) { isLoaded = true; _listener.onLoad(container) }
            override fun onReward(container: AdContainer, reward: String) { _listener.onReward(container, reward) }
        })
        Logger.debug("AdContainer constructor")
        _webView.setBackgroundColor(Color.TRANSPARENT)
        _webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        _webView.webChromeClient = object : WebChromeClient() {}
        _webView.webViewClient = InnerWebViewClient()
        addView(_webView)
        isErrorNotified = false
        _webView.loadUrl(AD_HTML_URL)
        Logger.debug("Start loading: ${_webView.url}")
    }

    /**
     * Coroutines are cancelled at once on the calling thread, while view removal and WebView
     * destruction are posted to the main looper, so they run after the current main-thread work
     * and not before destroy returns.
     */
    fun destroy() {
        _scope.cancel()
        Handler(Looper.getMainLooper()).post {
            removeAllViews()
            _webView.destroy()
        }
    }

    companion object {
        /**
         * 広告コンテナが読み込む広告HTMLのURL
         */
        private const val AD_HTML_URL = "https://res-creatives.example/ad/v1/platform/android/android-banner.html"
    }

    /**
     * Inner class so it can reach isErrorNotified, _listener and webViewBridge of its container.
     */
    inner class InnerWebViewClient: WebViewClient() {
        private val _stores: MutableList<Store> = mutableListOf()
        override fun onPageFinished(view: WebView, url: String) {
            Logger.debug("Loading finished: $url")
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            Logger.debug("Loading started: $url")
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            if (error == null) return
            Logger.error("Receive error: ${error.errorCode}, ${error.description}")
            // A null request falls through and is treated as a main-frame error; only a request
            // explicitly marked as a subresource is dropped after logging.
            if (request?.isForMainFrame == false) return
            // Only timeout, host lookup and connect failures of the main frame are reported. Other
            // error codes are logged and nothing else.
            if (!isErrorNotified) {
                // ERROR_TIMEOUT maps to ErrorCode.networkTimeout, and host lookup or connect
                // failures map to abortedDownload; each BannerAdError takes the code's value and
                // its toString text.
                if (error.errorCode == WebViewClient.ERROR_TIMEOUT) {
                    val bannerAdError = ErrorCode.networkTimeout.run { BannerAdError(value, toString()) }
                    _listener.onFailed(this@AdContainer, bannerAdError)
                    isErrorNotified = true
                } else if (error.errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                    error.errorCode == WebViewClient.ERROR_CONNECT) {
                    val bannerAdError = ErrorCode.abortedDownload.run { BannerAdError(value, toString()) }
                    _listener.onFailed(this@AdContainer, bannerAdError)
                    isErrorNotified = true
                }
            }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?
        ): Boolean {
            // With no request the WebView loads the URL itself (false); otherwise the bridge
            // decides, and true stops the WebView from loading it.
            val uri: Uri = request?.url ?: return false
            uri.toString()
            return webViewBridge.handleUrlRequest(view, uri)
        }
    }

    enum class StoreEvent {
        opened,
        closed
    }

    /**
     * Equality and hashCode use appId only, because events is declared in the body; events has no
     * replay or buffer, so an emit with no subscriber is lost.
     */
    data class Store(
        val appId: String
    ) {
        val events: MutableSharedFlow<StoreEvent> = MutableSharedFlow()
    }

    data class SdkRequest(
        val method: String,
        val args: JSONObject?,
        val callbackId: String?
    )
}

/**
 * Returns null both for a missing key and for JSONObject.NULL, whose toString would give "null";
 * any other value is turned into text, so {"a":1} gives "1".
 */
fun JSONObject.optNullableString(key: String): String? {
    return opt(key)?.takeIf { it != JSONObject.NULL }?.toString()
}
