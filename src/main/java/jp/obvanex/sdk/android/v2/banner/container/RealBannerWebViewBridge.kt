/*
 * Bridges an ad WebView to the native side by intercepting the URLs it navigates to. A "native"
 * scheme URL carries one JSON request, which processMethod dispatches by method name to a handler.
 * Handlers may notify the event listener, launch external activities, register stores or start
 * coroutines that watch the visibility and activity flows. Results and errors go back to the page
 * as JavaScript callback calls, and the watchers later send eventbacks. Store ids handed out by
 * "Miraibox.loadStore" index the shared store list, so a store must be loaded before any "Store."
 * request names its id, and the listener must be set before events arrive or they are dropped.
 */
package jp.obvanex.sdk.android.v2.banner.container

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.webkit.WebView

import jp.obvanex.sdk.android.v2.ContextWrapper
import jp.obvanex.sdk.android.v2.Logger
import jp.obvanex.sdk.android.v2.Version
import jp.obvanex.sdk.android.v2.appinformation.AppInformation
import jp.obvanex.sdk.android.v2.appinformation.PackageMgrProvider
import jp.obvanex.sdk.android.v2.banner.BannerAdError
import jp.obvanex.sdk.android.v2.banner.BannerAdRequest
import jp.obvanex.sdk.android.v2.device.AudioProvider
import jp.obvanex.sdk.android.v2.device.BuildProvider
import jp.obvanex.sdk.android.v2.device.CarrierProvider
import jp.obvanex.sdk.android.v2.device.Device
import jp.obvanex.sdk.android.v2.device.DisplayProvider
import jp.obvanex.sdk.android.v2.device.IfaProvider
import jp.obvanex.sdk.android.v2.device.NetworkConnectionProvider
import jp.obvanex.sdk.android.v2.errorcode.ErrorCode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * The visibleState and activeState flows drive the appear/disappear and enter/leave eventbacks.
 * Every watcher runs in coroutineScope, so watchers live until that scope is cancelled.
 */
internal class RealBannerWebViewBridge(
    private val context: Context,
    private val bannerAdRequest: BannerAdRequest,
    private val visibleState: StateFlow<Boolean>,
    private val activeState: StateFlow<Boolean>,
    private val adContainer: AdContainer,
    private val coroutineScope: CoroutineScope,
) : BannerWebViewBridge {
    /**
     * Each notification goes through a safe call, so events raised before setEventListener is
     * called are lost rather than queued.
     */
    private var _listener: BannerWebViewBridge.BannerEventListener? = null
    /**
     * A store's id is its position in this list, as returned by handleLoadStore. Entries are never
     * removed here, so ids stay valid for the life of the bridge.
     */
    private val _stores = mutableListOf<Store>()
    /**
     * Every parsed native request is appended before it is processed, including ones that later
     * fail or are ignored. Nothing in this class clears the list, so it grows with each request.
     */
    val methodCalls = mutableListOf<MethodCall>()

    data class MethodCall(
        val webView: WebView,
        val method: String,
        val args: JSONObject?
    )

    data class CallbackCall(
        val webView: WebView,
        val callbackId: String,
        val result: String?,
        val error: BannerAdError?
    )

    data class EventbackCall(
        val webView: WebView,
        val eventbackId: String,
        val result: String?,
        val error: BannerAdError?
    )

    data class SdkRequest(
        val method: String,
        val args: JSONObject?,
        val callbackId: String?,
    )

    /**
     * The events flow is a SharedFlow with no replay and no buffer. An opened or closed event
     * emitted while no handleOpenStore or handleCloseStore collector is active is simply lost.
     */
    data class Store(
        val appId: String,
    ) {
        val events: MutableSharedFlow<StoreEvent> = MutableSharedFlow()
    }

    enum class StoreEvent {
        opened,
        closed,
    }

    data class MockResponse(
        val result: String? = null,
        val error: BannerAdError? = null,
        val handler: ((JSONObject) -> String)? = null,
    )

    override fun setEventListener(listener: BannerWebViewBridge.BannerEventListener) {
        this._listener = listener
    }

    /**
     * Returns true when the URL was consumed here. Any exception along the way, such as malformed
     * JSON, a missing "method" or a failed startActivity, makes it return false. Other schemes are
     * logged and also return false.
     */
    override fun handleUrlRequest(webView: WebView, url: Uri): Boolean {
        try {
            // The query parameter names form a set whose toString wraps them in square brackets.
            // For example, a query consisting of the text
            // {"method":"Miraibox.getApp","callbackId":"7"} yields the one-element JSON array
            // [{"method":"Miraibox.getApp","callbackId":"7"}].
            when (url.scheme) {
                "native" -> {
                    // The request is a JSON array carried as the query string.
                    val json = JSONArray(url.getQueryParameterNames().toString()).getJSONObject(0)
                    val method = json.getString("method")
                    val args = json.optJSONObject("args")
                    // The null default makes an absent callbackId come back as null, not as an
                    // empty string.
                    val callbackId: String? = json.optString("callbackId", null)
                    methodCalls.add(MethodCall(webView, method, args))
                    processMethod(
                        method = method,
                        jsonArgs = args,
                        jsonCallbackId = callbackId,
                        uri = url,
                        view = webView,
                    )
                    return true
                }
                "http", "https" -> {
                    Logger.debug("Call http: $url")
                    val intent = Intent(Intent.ACTION_VIEW, url).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                    _listener?.onLeftApplication(adContainer)
                    return true
                }
            }
            Logger.debug("Call url: $url")
        } catch (e: Exception) {
            // Not valid bridging
            return false
        }
        return false
    }

    override fun sendCallback(
        webView: WebView,
        callbackId: String,
        result: String?,
        error: BannerAdError?
    ) {
        // The result is spliced in as raw JavaScript, so it must already be JSON text. A null
        // result or error prints as the literal null. For example, callbackId "7" with result "0"
        // and no error produces window.miraibox.callback(7, 0, null).
        webView.evaluateJavascript("window.miraibox.callback(${callbackId.toJsIdLiteral()}, $result, ${error?.toJson()})", null)
    }

    override fun sendEventback(
        webView: WebView,
        eventbackId: String,
        result: String?,
        error: BannerAdError?
    ) {
        webView.evaluateJavascript("window.miraibox.eventback(${eventbackId.toJsIdLiteral()}, $result, ${error?.toJson()})", null)
    }

    override fun startAd(webView: WebView) {
        webView.evaluateJavascript("window.miraibox.startAd()", null)
    }

    private fun parseSdkRequest(uri: Uri): SdkRequest {
        val json = JSONArray(uri.getQueryParameterNames().toString()).getJSONObject(0)
        val method = json.getString("method")
        val args = json.optJSONObject("args")
        val callbackId = json.optNullableString("callbackId")

        return SdkRequest(method, args, callbackId)
    }

    /**
     * processMethod re-reads the request from the URI rather than using the parsed arguments it is
     * given. Handler exceptions become an unknown-code error. A callback is sent only when the
     * request has a callbackId, and it carries whatever result and error were set. Subscription
     * methods return at once, because their eventbacks come later from coroutines.
     */
    private fun processMethod(method: String, jsonArgs: JSONObject?, jsonCallbackId: String?, uri: Uri, view: WebView) {
        val json = JSONArray(uri.getQueryParameterNames().toString()).getJSONObject(0)
        val sdkRequest = SdkRequest(
            method = json.getString("method"),
            args = json.optJSONObject("args"),
            callbackId = json.optNullableString("callbackId")
        )

        var result: String? = null
        var error: BannerAdError? = null
        try {
            when (sdkRequest.method) {
                "Store.show" -> handleShowStore(sdkRequest)
                "Store.onClosed" -> {
                    // If args is missing, the let block is skipped, so no watcher starts but a
                    // callback with no result and no error is still sent. A missing eventbackId
                    // makes requireNotNull throw, which the catch below reports as an error.
                    val eventbackId = sdkRequest.args?.optNullableString("eventbackId")
                    sdkRequest.args?.let {
                        handleCloseStore(
                            eventbackId = eventbackId,
                            json = it,
                            view = view
                        )
                    }
                }
                "Store.onOpened" -> {
                    val eventbackId = sdkRequest.args?.optNullableString("eventbackId")
                    sdkRequest.args?.let {
                        handleOpenStore(
                            eventbackId = eventbackId,
                            json = it,
                            view = view
                        )
                    }
                }
                "Miraibox.ready" -> handleReady(view = view)
                "Miraibox.onEnter" -> {
                    handleOnEnter(
                        eventbackId = sdkRequest.args?.optNullableString("eventbackId"),
                        view = view
                    )
                }
                "Miraibox.onLeave" -> {
                    handleOnLeave(
                        eventbackId = sdkRequest.args?.optNullableString("eventbackId"),
                        view = view
                    )
                }
                "Miraibox.onAppear" -> {
                    handleOnAppear(
                        eventbackId = sdkRequest.args?.optNullableString("eventbackId"),
                        view = view
                    )
                }
                "Miraibox.onDisappear" -> {
                    handleOnDisappear(
                        eventbackId = sdkRequest.args?.optNullableString("eventbackId"),
                        view = view
                    )
                }
                "Miraibox.getApp" -> result = getAppInfo()
                "Miraibox.getDevice" -> result = getDeviceInfo()
                "Miraibox.getGeometry" -> result = getGeometryInfo(view)
                "Miraibox.getAdRequest" -> result = getAdRequestInfo()
                "Miraibox.getSdkVersion" -> result = getVersionInfo()
                "Miraibox.notifyImpression" -> handleNotifyImpression(sdkRequest.args)
                "Miraibox.notifyReward" -> handleNotifyReward(sdkRequest.args)
                "Miraibox.notifyClicked" -> handleNotifyClick(sdkRequest.args)
                "Miraibox.loadStore" -> result = handleLoadStore(sdkRequest, null)
                "Miraibox.openUrl" -> handleOpenUrl(sdkRequest.args)
                "Miraibox.exit" -> handleExit(sdkRequest.args)
                "Miraibox.showCloseButton" -> {}
                // Video and playable commands are answered with an error; anything else is ignored.
                else -> when (method) {
                    "Miraibox.loadVideo",
                    "Video.setMuted",
                    "Video.onPlayed",
                    "Video.onPaused",
                    "Video.onEnded",
                    "Video.onFailed",
                    "Video.onTimeUpdated",
                    "Video.play",
                    "Video.pause",
                    "Video.rewind",
                    "Video.getDuration",
                    "Video.getMuted",
                    "Miraibox.loadPlayable",
                    "Playable.bringToFront",
                    "Playable.bringToBack",
                    "Playable.showCloseButton",
                    "Playable.start",
                    "Playable.evaluateScript",
                    "Playable.onRequestNativeAPI",
                    "Playable.onNotifyClose" -> {
                        error = BannerAdError(
                            code = ErrorCode.invalidResponse.value,
                            message = "$method is not supported."
                        )
                    }
                    else -> return
                }
            }
        } catch (e: Exception) {
            // The exception message is used when present, otherwise the exception's simple class
            // name, such as "NullPointerException" for a missing args object.
            error = BannerAdError(
                code = ErrorCode.unknown.value,
                message = e.message ?: e.javaClass.simpleName
            )
        }

        sdkRequest.callbackId?.let {
            sendCallback(view, it, result, error)
        }
    }

    /**
     * StateFlow delivers its current value first, so if the ad is already active the eventback
     * fires immediately. It then fires on every later change to true. Each call adds another
     * endless collector, so calling it twice doubles the eventbacks.
     */
    private fun handleOnEnter(eventbackId: String?, view: WebView) {
        requireNotNull(eventbackId) { "eventbackId cannot be null." }
        coroutineScope.launch(Dispatchers.Main) {
            activeState.collect {
                if (it) {
                    sendEventback(view, eventbackId)
                }
            }
        }
    }

    /**
     * This mirrors handleOnEnter, but fires on each change of activeState to false, including at
     * once when the ad is already inactive.
     */
    private fun handleOnLeave(eventbackId: String?, view: WebView) {
        requireNotNull(eventbackId) { "eventbackId cannot be null." }
        coroutineScope.launch(Dispatchers.Main) {
            activeState.collect {
                if (it.not()) {
                    sendEventback(view, eventbackId)
                }
            }
        }
    }

    /**
     * This fires for the current visibility and for each later change of visibleState to true, on
     * the main thread, until the scope is cancelled.
     */
    private fun handleOnAppear(eventbackId: String?, view: WebView) {
        requireNotNull(eventbackId) { "eventbackId cannot be null." }
        coroutineScope.launch(Dispatchers.Main) {
            visibleState.collect {
                if (it) {
                    sendEventback(view, eventbackId)
                }
            }
        }
    }

    /**
     * This fires whenever visibleState is or becomes false, and each call adds one more collector.
     */
    private fun handleOnDisappear(eventbackId: String?, view: WebView) {
        requireNotNull(eventbackId) { "eventbackId cannot be null." }
        coroutineScope.launch(Dispatchers.Main) {
            visibleState.collect {
                if (it.not()) {
                    sendEventback(view, eventbackId)
                }
            }
        }
    }

    /**
     * Missing args throw at the non-null assertion, and an unknown storeId throws from the list
     * lookup. Both reach the caller's catch as an unknown-code error. The id is a number here,
     * unlike the string that loadStore returns.
     */
    private fun handleShowStore(request: SdkRequest) {
        val json = request.args!!
        val storeId = json.getInt("storeId")
        val store = _stores[storeId]
        // This builds a market URI for the store's app id, which is registered by handleLoadStore.
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${store.appId}"))
        marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // The store counts as closed once the app has become inactive and then active again.
        coroutineScope.launch {
            activeState.first { it.not() }
            activeState.first { it }
            store.events.emit(StoreEvent.closed)
        }

        context.startActivity(marketIntent)

        // The event is emitted inside a coroutine because emit suspends until every current
        // subscriber has taken the event.
        coroutineScope.launch {
            store.events.emit(StoreEvent.opened)
        }

        _listener?.onLeftApplication(adContainer)
    }

    /**
     * The store id is read from an "args" object nested inside the request's args, not from the
     * request's args directly. Each call starts another collector on the shared store flow, which
     * never completes.
     */
    private fun handleCloseStore(eventbackId: String?, json: JSONObject, view: WebView) {
        requireNotNull(eventbackId) { "eventbackId cannot be null." }
        val storeId = json.getJSONObject("args").getInt("storeId")
        val store = _stores[storeId]

        coroutineScope.launch(Dispatchers.Main) {
            store.events.collect {
                if (it == StoreEvent.closed) {
                    sendEventback(view, eventbackId)
                }
            }
        }
    }

    /**
     * This works like handleCloseStore but reacts to opened events, which handleShowStore emits
     * once per call.
     */
    private fun handleOpenStore(eventbackId: String?, json: JSONObject, view: WebView) {
        requireNotNull(eventbackId) { "eventbackId cannot be null." }
        val storeId = json.getJSONObject("args").getInt("storeId")
        val store = _stores[storeId]

        coroutineScope.launch(Dispatchers.Main) {
            store.events.collect {
                if (it == StoreEvent.opened) {
                    sendEventback(view, eventbackId)
                }
            }
        }
    }

    private fun handleReady(view: WebView) {
        _listener?.onLoad(adContainer)
        this.startAd(view)
    }

    /**
     * It returns the new store's index as text, for example "0" for the first store and "1" for
     * the second. sendCallback splices it in unquoted, so the page receives a number. Loading the
     * same appId twice creates two separate stores.
     */
    private fun handleLoadStore(request: SdkRequest, json: String?): String {
        val json = request.args!!
        val appId = json.getString("appId")

        _stores.add(Store(appId = appId))

        return (_stores.size - 1).toString()
    }

    /**
     * A null args object silently does nothing, yet the caller still sends a success callback. A
     * missing "url" throws and becomes an error callback instead.
     */
    private fun handleOpenUrl(json: JSONObject?) {
        json ?: return
        val url = json.getString("url")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(intent)
        _listener?.onLeftApplication(adContainer)
    }

    /**
     * An "error" object in the args selects onFailed, otherwise onFinish is called. If that object
     * lacks "code" or "message", the throw skips both listener calls and the page receives an
     * error callback.
     */
    private fun handleExit(json: JSONObject?) {
        val error = json?.optJSONObject("error")?.let {
            BannerAdError(
                code = it.getInt("code"),
                message = it.getString("message")
            )
        }

        when (error) {
            null -> _listener?.onFinish(adContainer)
            else -> _listener?.onFailed(adContainer, error)
        }
    }

    private fun handleNotifyImpression(_json: JSONObject?) {
        _listener?.onImpression(adContainer)
    }

    private fun handleNotifyClick(_json: JSONObject?) {
        _listener?.onClick(adContainer)
    }

    /**
     * Without args the listener is not called at all. When rewardData or its value is missing, an
     * empty string is passed.
     */
    private fun handleNotifyReward(json: JSONObject?) {
        if (json != null) {
            val rewardString = json.optJSONObject("rewardData")?.optNullableString("value")
            _listener?.onReward(adContainer, rewardString ?: "")
        }
    }

    private fun getAdRequestInfo(): String {
        // JSONObject.put with a null value removes the key. So a null size, zoneId or bidData is
        // left out of the output rather than written as null.
        fun BannerAdRequest.toJson(): String {
            return JSONObject().apply {
                put("zoneId", zoneId)
                put("test", test)
                put("size", size?.let { size ->
                    JSONObject().apply {
                        put("width", size.width)
                        put("height", size.height)
                    }
                })
                put("bidData", bidData)
            }.toString()
        }

        return bannerAdRequest.toJson()
    }

    /**
     * Providers are created afresh on each call, so the values reflect the state at request time.
     * The SDK version appears both as the text under "ver" source and split into its parts under
     * "sdkVer".
     */
    private fun getAppInfo(): String {
        val version = Version.instance
        val packageMgrProvider = PackageMgrProvider(ContextWrapper(context))
        val appInformation = AppInformation(version.toString(), packageMgrProvider.getPackageMgr())

        return JSONObject().apply {
            put("bundleId", appInformation.bundleName)
            put("ver", appInformation.version)
            put("sdkVer", JSONObject().apply {
                put("major", version.major)
                put("minor", version.minor)
                put("patch", version.patch)
                put("preRelease", version.preRelease)
            })
        }.toString()
    }

    private fun getDeviceInfo(): String {
        val build = BuildProvider().getBuild()
        val ctxWrapper = ContextWrapper(context)
        val carrier = CarrierProvider(ctxWrapper).getCarrier()
        val display = DisplayProvider(ctxWrapper).getDisplay()
        val ifa = IfaProvider(ctxWrapper).ifa
        val audio = AudioProvider(ctxWrapper).getAudio()
        val connection = NetworkConnectionProvider(ctxWrapper).getNetworkType()
        val device: Device = Device(
            build = build,
            carrier = carrier,
            display = display,
            ifa = ifa,
            audio = audio,
            network = connection
        )
        // The map is turned into JSONObject entries. Carriers and audio ports are then added as
        // arrays whose objects are built field by field.
        val deviceInfo = object : HashMap<String, Any?>() {
            init {
                put("build", build)
                put("display", display)
                put("ifa", device.ifa)
                put("connection", device.network)
            }
        }
        return JSONObject(deviceInfo).apply {
            put("carriers", JSONArray().apply {
                device.carrier.forEach {
                    put(JSONObject().apply {
                        put("carrierName", it.carrierName)
                        put("mcc", it.mcc)
                        put("mnc", it.mnc)
                        put("isUsing", it.isUsing)
                    })
                }
            })
            put("audioPorts", JSONArray().apply {
                device.audio.forEach {
                    put(JSONObject().apply {
                        put("value", it.value)
                    })
                }
            })
        }.toString()
    }

    /**
     * Every value is converted from pixels to dp. The "geometry" position is relative to the
     * window, while "onScreenGeometry" uses the global visible rectangle. When nothing of the view
     * is visible, the visible rectangle is forced to zeros, so the page sees a 0×0 area at the
     * origin.
     */
    private fun getGeometryInfo(view: WebView): String {
        return JSONObject().apply {
            put("geometry", JSONObject().apply {
                val viewLocation = IntArray(2) { 0 }
                view.getLocationInWindow(viewLocation)
                val (x, y) = viewLocation
                put("x", x.pxToDp())
                put("y", y.pxToDp())
                put("width", view.width.pxToDp())
                put("height", view.height.pxToDp())
            })

            put("onScreenGeometry", JSONObject().apply {
                val visibleRect = Rect()
                val visible = view.getGlobalVisibleRect(visibleRect)
                if (visible.not()) {
                    visibleRect.set(0, 0, 0, 0)
                }

                put("x", visibleRect.left.pxToDp())
                put("y", visibleRect.top.pxToDp())
                put("width", visibleRect.width().pxToDp())
                put("height", visibleRect.height().pxToDp())
            })

            // The viewport is the display size from DisplayProvider, converted the same way.
            put("viewport", JSONObject().apply {
                val display = DisplayProvider(ContextWrapper(context)).getDisplay()
                put("width", display.displayWidth.pxToDp())
                put("height", display.displayHeight.pxToDp())
            })
        }.toString()
    }

    private fun getVersionInfo(): String {
        val version = Version.instance
        return JSONObject().apply {
            put("major", version.major)
            put("minor", version.minor)
            put("patch", version.patch)
            put("preRelease", version.preRelease)
        }.toString()
    }

    /**
     * Integer ids, with an optional minus sign, are inserted as number literals. Any other id is
     * quoted and escaped as a JSON string. For example, "12" becomes 12 and "a1" becomes "a1" in
     * quotes.
     */
    private fun String.toJsIdLiteral(): String {
        return if (Regex("-?\\d+").matches(this)) this else JSONObject.quote(this)
    }

    /**
     * The division truncates toward zero. For example, at density 2.75, 300 px gives 300 / 2.75 =
     * 109.09, which becomes 109 dp.
     */
    private fun Int.pxToDp(): Int {
        val density = context.resources.displayMetrics.density
        return (this / density).toInt()
    }

    /**
     * This produces the {"code", "message"} object that sendCallback and sendEventback splice in
     * as their third argument.
     */
    private fun BannerAdError.toJson(): String {
        return JSONObject().apply {
            put("code", code)
            put("message", message)
        }.toString()
    }
}
