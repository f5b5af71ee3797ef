package jp.tjkapp.adfurikunsdk.moviereward.rtb

import android.os.Handler
import android.os.HandlerThread

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.unity3d.ads.AdFormat
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.TokenConfiguration
import com.unity3d.ads.UnityAds

import jp.tjkapp.adfurikunsdk.moviereward.AdInfoInitSettings
import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkSetting
import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorkerCommon
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.EventErrorInfo
import jp.tjkapp.adfurikunsdk.moviereward.GetInfo
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

/**
 * Class that sends RTB token acquisition requests to multiple ad networks in parallel, manages their statuses, and returns the result to the callback.
 */
class CytazoRTBTokenManager {

    /**
     * Interface for RTB token acquisition results.
     */
    interface Listener{
        /**
         * Callback invoked when token acquisition is finished (due to timeout or all tokens obtained).
         *
         * @param tokens Map of (ad network key, RTB token). Null if no ad networks require RTB.
         */
        fun onSuccess(tokens: HashMap<String, String>?)
    }

    private var listener: Listener? = null
    private var loading = false
    private var appId = ""
    private var pendingRequests = 0
    private var loadGeneration = 0

    private var tokens: HashMap<String, String>? = null
    private val requestStartTimes = HashMap<String, Long>()
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    private var timeoutTask: Runnable? = null

    /**
     * Helper to calculate elapsed time.
     */
    internal fun getElapsedTime(key: String): Long {
        val startTime = requestStartTimes[key] ?: return 0L
        return System.currentTimeMillis() - startTime
    }

    /**
     * Passes a result to onTokenResult only when it belongs to the load identified by generation.
     */
    @Synchronized
    private fun onTokenResultForLoad(generation: Int, key: String, token: String) {
        if (generation == loadGeneration) onTokenResult(key, token)
    }

    /**
     * Called when token acquisition for a single ad network finishes, whether success or failure.
     * If all ad networks have completed, calls finishLoading.
     *
     * @param key Ad Network Key
     * @param token RTB token obtained. If empty, it's treated as a failure or unsupported.
     */
    @Synchronized
    internal fun onTokenResult(key: String, token: String) {
        // Results that arrive after a timeout or after finishing are dropped here, so a late
        // callback can neither change the counter nor fire the listener twice.
        if (!loading) return
        pendingRequests--
        if (token.isNotBlank()) {
            // A blank token leaves the network out of the map rather than storing an empty entry.
            tokens?.put(key, token)
        }

        if (pendingRequests == 0) {
            finishLoading(tokens)
        }
    }

    /**
     * Processes the finished result and returns the callback.
     * Resource release and sending events to the tracker are also centralized.
     */
    @Synchronized
    private fun finishLoading(resultTokens: HashMap<String, String>?) {
        // Both the timeout task and the last result can reach this; the guard ensures the listener
        // is called at most once per load.
        if (!loading) return
        loading = false
        timeoutTask?.let {
            handler?.removeCallbacks(it)
        }
        timeoutTask = null
        // The thread is released on every finish; the next load creates a new one because handler
        // is reset to null.
        handlerThread?.quitSafely()
        handlerThread = null
        handler = null

        // Record event when all token retrieval processes are finished (success or failure)
        CytazoEventTracker.setResponseTokenTime(appId)
        listener?.onSuccess(resultTokens)
    }

    /**
     * Starts RTB token acquisition from various ad networks.
     * 
     * @param getInfo Ad generation information.
     * @param initSettings Ad SDK initialization settings (includes timeout info).
     * @param listener Callback for processing results.
     */
    @Synchronized
    fun loadTokens(getInfo: GetInfo, initSettings: AdInfoInitSettings?, listener: Listener?) {
        // A second call while a load is in progress is ignored, and its listener is never called.
        if (loading) {
            return
        }

        loading = true
        loadGeneration++
        val generation = loadGeneration
        appId = getInfo.appId
        CytazoEventTracker.setRequestTokenTime(appId)
        // Start times from a previous load must not leak into this load's elapsed times.
        requestStartTimes.clear()
        this.listener = listener
        // Falls back to 3000 ms when there are no settings or no timeout.
        val timeoutMillis = initSettings?.timeout?.toLong() ?: 3000L

        // Collect targets for RTB request
        val paramsForRTB = HashMap<String, AdInfoInitSettings.AdNetworkParam>()
        val adNetworkParams = initSettings?.adNetworkParams
        if (adNetworkParams != null) {
            for (param in adNetworkParams.values) {
                if (param.type == "rtb" || "7500" == param.adNetworkKey || "7501" == param.adNetworkKey) {
                    // Keyed by adNetworkKey, so a duplicate key is requested and counted only
                    // once.
                    paramsForRTB[param.adNetworkKey] = param
                }
            }
        }

        // With nothing to request, the listener is called with null before loadTokens returns, and
        // no timeout thread is started.
        if (paramsForRTB.isEmpty()) {
            // If RTB is not needed, return null (unsupported) and end.
            finishLoading(null)
            return
        }

        tokens = HashMap()
        // The counter is set before any request starts, so results delivered synchronously inside
        // the loop cannot reach zero early. Every selected param must produce exactly one
        // onTokenResult call, or completion waits for the timeout.
        pendingRequests = paramsForRTB.size

        for (param in paramsForRTB.values) {
            if ("7500" == param.adNetworkKey) {
                if (!AdNetworkWorkerCommon.isEnable(param.adNetworkKey, "com.bytedance.sdk.openadsdk.api.init.PAGSdk")) {
                    // Counts this network as finished without storing anything; a blank token
                    // means nothing is stored, so the key is irrelevant.
                    onTokenResult("", "")
                    continue
                }
                // Start time used for elapsed time in failure events; getElapsedTime returns 0 for
                // a key with no recorded start.
                requestStartTimes[param.adNetworkKey] = System.currentTimeMillis()

                // Initialize Pangle
                try {
                    val appIdParam = param.customParams?.get("appid") ?: ""
                    val slotId = param.customParams?.get("ad_slot_id") ?: ""
                    // Missing credentials count as a finished request with no token.
                    if (appIdParam.isBlank() || slotId.isBlank()) {
                        onTokenResult("", "")
                        continue
                    }
                    val biddingRequest = PAGBiddingRequest()
                    biddingRequest.setSlotId(slotId)
                    biddingRequest.setAdxId("302")

                    // Shared by the already-initialized path and the init-success path; a null
                    // token becomes "" and counts as a failure.
                    val closureTokenFetchFunction: (String?) -> Unit = { token ->
                        onTokenResultForLoad(generation, param.adNetworkKey, token ?: "")
                    }

                    // The SDK is initialized only when needed; the token is then requested from
                    // the init success callback.
                    if (!PAGSdk.isInitSuccess()) {
                        val pangleConfig = PAGConfig.Builder()
                            .appId(appIdParam)
                            .useTextureView(true)
                            .setUserData(AdNetworkSetting.createPangleUserDate())
                        AdNetworkSetting.setPangle(pangleConfig, CytazoSdk.isAdNetworkTestMode())
                        PAGSdk.init(
                            CytazoSdk.appContext,
                            pangleConfig.build(),
                            object : PAGSdk.PAGInitCallback {
                                override fun fail(errorCode: Int, errorMsg: String?) {
                                    onTokenResultForLoad(generation, "", "")
                                    val errInfo = EventErrorInfo("token_fail", errorCode, errorMsg)
                                    CytazoEventTracker.sendRTBInfoFetchTokenFail(getInfo, param.adNetworkKey, getElapsedTime(param.adNetworkKey), errInfo)
                                }
                                override fun success() {
                                    PAGSdk.getBiddingToken(CytazoSdk.appContext, biddingRequest) { token -> closureTokenFetchFunction(token) }
                                }
                            }
                        )
                    } else {
                        PAGSdk.getBiddingToken(CytazoSdk.appContext, biddingRequest) { token -> closureTokenFetchFunction(token) }
                    }
                } catch (e: Exception) {
                    onTokenResult("", "")
                    val errInfo = EventErrorInfo("token_fail", 1, "exception in loadPangleToken: ${e.message ?: "unknown error"}")
                    CytazoEventTracker.sendRTBInfoFetchTokenFail(getInfo, param.adNetworkKey, getElapsedTime(param.adNetworkKey), errInfo)
                }
            } else if ("7501" == param.adNetworkKey) {
                if (!AdNetworkWorkerCommon.isEnable(param.adNetworkKey, "com.unity3d.ads.UnityAds")) {
                    onTokenResult("", "")
                    continue
                }
                requestStartTimes[param.adNetworkKey] = System.currentTimeMillis()

                // Initialize UnityAds
                try {
                    val gameId = param.customParams?.get("game_id") ?: ""
                    // A missing game_id counts as a finished request with no token.
                    if (gameId.isBlank()) {
                        onTokenResult("", "")
                        continue
                    }
                    val closureTokenFetchFuncUnity: (String?) -> Unit = { token ->
                        onTokenResultForLoad(generation, param.adNetworkKey, token ?: "")
                    }

                    if (!UnityAds.isInitialized()) {
                        UnityAds.initialize(CytazoSdk.appContext, gameId, CytazoSdk.isAdNetworkTestMode(),
                            object : IUnityAdsInitializationListener {
                                override fun onInitializationComplete() {
                                    UnityAds.getToken(TokenConfiguration(AdFormat.REWARDED)) { token -> closureTokenFetchFuncUnity(token) }
                                }
                                override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, msg: String?) {
                                    onTokenResultForLoad(generation, "", "")
                                    // The error ordinal becomes the event code, or 0 when the
                                    // error is null.
                                    val errInfo = EventErrorInfo("token_fail", error?.ordinal ?: 0, msg)
                                    CytazoEventTracker.sendRTBInfoFetchTokenFail(getInfo, param.adNetworkKey, getElapsedTime(param.adNetworkKey), errInfo)
                                }
                            }
                        )
                    } else {
                        UnityAds.getToken(TokenConfiguration(AdFormat.REWARDED)) { token -> closureTokenFetchFuncUnity(token) }
                    }
                } catch (e: Exception) {
                    onTokenResult("", "")
                    val errInfo = EventErrorInfo("token_fail", 1, "exception in loadUnityAdsToken: ${e.message ?: "unknown error"}")
                    CytazoEventTracker.sendRTBInfoFetchTokenFail(getInfo, param.adNetworkKey, getElapsedTime(param.adNetworkKey), errInfo)
                }
            } else {
                // Networks without a token request count as finished with no token.
                onTokenResult("", "")
            }
        }

        // All requests may already have finished synchronously; no timeout thread is needed then
        if (!loading) {
            return
        }

        // Timeout handling
        val task = Runnable { finishLoading(tokens) }
        timeoutTask = task
        if (handler == null) {
            val thread = HandlerThread("CytazoRTBTokenManager").apply { start() }
            handlerThread = thread
            handler = Handler(thread.looper)
        }
        handler?.postDelayed(task, timeoutMillis)
    }
}
