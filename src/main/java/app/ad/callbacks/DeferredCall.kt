/*
 * Packages two calls as Runnable objects so they can be queued and run later. Each class stores
 * all its constructor arguments, and its run method passes them to one target call in the same
 * order.
 */
package app.ad.callbacks

import com.elvovia.ad.AdLoader
import com.elvovia.ad.h
import com.elvovia.ad.i_2
import com.elvovia.ad.internal.ad.a_2
import com.elvovia.ad.internal.context.f_2
import com.elvovia.ad.internal.context.s_2
import jp.obvanex.sdk.android.v2.advideoview.VideoViewWrapper
import jp.obvanex.sdk.android.v2.player.PlayerEventController
import jp.obvanex.sdk.android.v2.player.WebViewCallbacks
import kotlin.jvm.internal.Ref

class DeferredCall2(
    private val adLoader: AdLoader,
    private val adObject: a_2,
    private val adRequest: s_2,
    private val adRequestDispatcher: f_2,
    private val adPlayerCallbackDispatcher: i_2,
    private val adUnitPlacementId: String,
    private val factoryErrorCallback: h,
) : Runnable {
  override fun run() {
    // Constructing the object does nothing. Each call to run repeats the call with the same
    // captured references.
    adLoader.b(adObject, adRequest, adRequestDispatcher, adPlayerCallbackDispatcher, adUnitPlacementId, factoryErrorCallback)
  }
}

class DeferredJavascriptCallback(
    private val code : String,
    private val playerWebView : PlayerEventController,
    private val command : String,
    private val videoViewWrapper : VideoViewWrapper,
    private val webViewCallbacks : WebViewCallbacks,
    private val markAsExited : Ref.ObjectRef<*>,
    private val isPlayable : Ref.ObjectRef<*>,
) : Runnable {
  override fun run() {
    // The two Ref holders passed here are the same objects the creator holds, not copies, so any
    // value written into them is visible to the creator.
    WebViewCallbacks.handleCommand(code, playerWebView, command, videoViewWrapper, webViewCallbacks, markAsExited, isPlayable)
  }
}
