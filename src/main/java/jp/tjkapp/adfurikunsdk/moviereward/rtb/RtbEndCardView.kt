/*
 * Shows an ad end card inside a RelativeLayout, either as a WebView for IFrameResource or
 * HTMLResource content or as an ImageView for a downloaded StaticResource image. setup must run
 * first: it stores the card and callbacks, builds the content view, and lays a transparent click
 * overlay on top when the card has a click URL. It then always calls showError, which adds the
 * error text view above everything and shows it if building failed. Afterwards changeSize can
 * rescale the content, isClickEnabled gates taps, and the WebView client routes main-frame load
 * failures back into showError.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import jp.tjkapp.adfurikunsdk.moviereward.R
import jp.tjkapp.adfurikunsdk.moviereward.Util

class RtbEndCardView(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {

    companion object {
        /**
         * Zero marks an unknown end card size; setup replaces it with MATCH_PARENT.
         */
        private const val DEFAULT_VALUE = 0
    }

    private var endCard: RtbEndCard? = null
    private var clickCallback: (() -> Unit)? = null
    private var fallbackCallback: (() -> Unit)? = null
    /**
     * After setup these hold either positive pixel sizes or LayoutParams.MATCH_PARENT (-1).
     */
    var endCardWidth = DEFAULT_VALUE
    var endCardHeight = DEFAULT_VALUE
    private var webView: WebView? = null
    private var errorMessageView: TextView? = null
    private var imageView: ImageView? = null
    private var clickOverlay: View? = null

    /**
     * Fits and centers the content inside bgWidth x bgHeight through
     * Util.convertMoviePlayerSizeByScreen. It does nothing while either card dimension is
     * MATCH_PARENT. One LayoutParams instance is assigned to all three views.
     */
    fun changeSize(bgWidth: Int, bgHeight: Int) {
        if (bgWidth > 0 && bgHeight > 0 && endCardWidth > 0 && endCardHeight > 0) {
            val endCardSize = Util.convertMoviePlayerSizeByScreen(bgWidth, bgHeight, endCardWidth, endCardHeight)
            val layoutParam = LayoutParams(endCardSize.x, endCardSize.y)
            layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
            imageView?.layoutParams = layoutParam
            webView?.layoutParams = layoutParam
            clickOverlay?.layoutParams = layoutParam
        }
    }

    /**
     * Read at tap time rather than at setup, so the caller can enable clicks after the card is
     * shown. Until then, overlay taps and WebView link opens are ignored.
     */
    var isClickEnabled = false

    /**
     * Takes View.VISIBLE or View.GONE. The error view is created only on the first call, which
     * setup always makes, and it is added last so it draws above the content and the overlay. Each
     * VISIBLE call hides the content and fires fallbackCallback again.
     */
    private fun showError(visible: Int) {

        if (errorMessageView == null) {
            errorMessageView = TextView(context).apply {
                val isJapanese = Util.countryCodeFromRegion == "ja"
                val message = if (isJapanese)
                    R.string.cytazo_rtb_endcard_error_message_ja
                else
                    R.string.cytazo_rtb_endcard_error_message_en

                setText(message)
                setBackgroundColor(Color.parseColor("#555555"))
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                textSize = if (isJapanese) 28.0f else 32.0f
                visibility = visible
            }

            addView(errorMessageView)
            errorMessageView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

            // Tapping the error view opens the click URL directly, without checking isClickEnabled
            // or calling clickCallback.
            val click = endCard?.click ?: ""

            if (click.isNotBlank()) {
                errorMessageView?.setOnClickListener {
                    Util.openExternalBrowser(Uri.parse(click))
                }
            }
        }

        if (visible == View.VISIBLE) {
            errorMessageView?.visibility = View.VISIBLE
            imageView?.visibility = View.GONE
            webView?.visibility = View.GONE
            clickOverlay?.visibility = View.GONE
            fallbackCallback?.invoke()
        }
    }

    fun setup(
        endCard: RtbEndCard?,
        clickCallback: (() -> Unit)? = null,
        fallbackCallback: (() -> Unit)? = null
    ) {

        this.endCard = endCard

        endCardWidth = endCard?.width ?: DEFAULT_VALUE
        endCardHeight = endCard?.height ?: DEFAULT_VALUE

        // Example: a width of 300 with a height of 0 turns both values into MATCH_PARENT, so the
        // card fills this layout.
        if (endCardWidth <= 0 || endCardHeight <= 0) {
            endCardWidth = LayoutParams.MATCH_PARENT
            endCardHeight = LayoutParams.MATCH_PARENT
        }

        this.clickCallback = clickCallback
        this.fallbackCallback = fallbackCallback

        // success is false for an unknown resource type, an image that cannot be decoded, or any
        // exception while building. The showError call at the end turns that into the error
        // screen.
        val success = try {

            when(endCard?.resourceType) {
                "IFrameResource", "HTMLResource" -> {
                    webView = WebView(context).apply {

                        webViewClient = EndCardWebViewClient()

                        settings.loadWithOverviewMode = true
                        settings.useWideViewPort = true
                        settings.javaScriptEnabled = true
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    }

                    // These flags sit outside the apply block, so they apply to this layout rather
                    // than to the WebView.
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    addView(webView)

                    // HTMLResource content is loaded as markup, while IFrameResource content is
                    // treated as a URL.
                    endCard?.resource?.let {
                        if ("HTMLResource" == endCard?.resourceType) {
                            webView?.loadData(it, "text/html", "UTF8")
                        } else {
                            webView?.loadUrl(it)
                        }
                    }

                    webView?.layoutParams =
                        LayoutParams(endCardWidth, endCardHeight)
                    webView?.isClickable = false
                    true
                }
                "StaticResource" -> {
                    val imagePath = endCard?.dlImagePath
                    if (imagePath != null) {
                        val bitmapDrawable = Drawable.createFromPath(imagePath.toString())
                        if (bitmapDrawable != null) {
                            // This is true only when setup swapped in MATCH_PARENT. Such a card
                            // then takes the bitmap's intrinsic size, for example -1 x -1 becomes
                            // 640 x 960, and that size lets changeSize scale it later.
                            if (endCardWidth <= 0 || endCardHeight <= 0) {
                                endCardWidth = bitmapDrawable.intrinsicWidth
                                endCardHeight = bitmapDrawable.intrinsicHeight
                            }
                            imageView = ImageView(context).apply {
                                scaleType = ImageView.ScaleType.FIT_XY
                            }
                            addView(imageView)
                            imageView?.setImageDrawable(bitmapDrawable)
                            imageView?.layoutParams = LayoutParams(endCardWidth, endCardHeight)
                            true
                        } else {
                            false
                        }
                    } else {
                        // no downloaded image: nothing to show, but not treated as an error
                        true
                    }
                }
                else -> {
                    false
                }
            }
        } catch (e: Exception) {
            false
        }

        val click = endCard?.click ?: ""

        // The overlay is added after the content, so it takes the taps over it. It keeps the setup
        // size until changeSize replaces its layout params.
        if (click.isNotBlank()) {

            clickOverlay = View(context).apply {
                layoutParams = LayoutParams(endCardWidth, endCardHeight)
                setOnClickListener {
                    if (isClickEnabled) {
                        clickCallback?.invoke()
                        Util.openExternalBrowser(Uri.parse(click))
                    }
                }
            }
            addView(clickOverlay)
        }

        // Always called, so the error view exists even on success, and a later WebView error only
        // has to make it visible.
        showError(if (success) View.GONE else View.VISIBLE)
    }

    inner class EndCardWebViewClient: WebViewClient() {

        /**
         * Called for failed subresources as well as the main page. Only a main page failure
         * repeats showError and the fallback callback.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // A null request also counts as a main-frame failure.
            if (request?.isForMainFrame != false) {
                showError(View.VISIBLE)
            }
        }

        /**
         * A link navigation opens the external browser only when clicks are enabled and the card
         * has no click URL of its own. Returning true then stops the WebView from loading the
         * link; in every other case the WebView loads it itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (isClickEnabled) {
                if (endCard?.click.isNullOrBlank()) {
                    val url = request?.url.toString()
                    if (Util.isValidExternalBrowserScheme(url) && Util.openExternalBrowser(request?.url)) {
                        clickCallback?.invoke()
                        return true
                    }
                }
            }
            return false
        }
    }
}
