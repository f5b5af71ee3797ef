/*
 * Runs the load-and-show cycle of app-open ads for one app id. load() sets a deadline, schedules a
 * timeout check on a private HandlerThread and forces a GetInfo fetch. Its listener checks the
 * playback caps and passes the ad info to handleAdInfo, which orders the ad network details;
 * loadNextAd then tries them one worker at a time. Worker callbacks either promote the current
 * worker to preparedWorker or move on to the next detail, and play() uses up preparedWorker, so
 * each play needs a new successful load. A second GetInfo instance serves initialize(), which
 * pre-initializes a worker for each listed detail whose network can be created.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.util.UUID
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

class CytazoAppOpenAd(val appId: String?, context: Context?) {
    /**
     * Ordered candidates for the current load. The list is null until handleAdInfo fills it, and
     * load and timeouts reset it to null, so each load orders its candidates again.
     */
    private var detailList: MutableList<AdInfoDetail>? = null
    /**
     * Collects worker failures during one load; load replaces it with a fresh list, and
     * notifyPrepareFailure hands a copy to the listener.
     */
    private var errorList: MutableList<AdNetworkError>? = null

    internal var listener: CytazoAppOpenAdListener? = null
    /**
     * The worker being preloaded right now; preparedWorker below holds the one that finished and
     * waits for play, and isPrepared reads only that one.
     */
    private var currentWorker: AppOpenAdWorker? = null
    private var preparedWorker: AppOpenAdWorker? = null
    
    private var workerHandler: Handler? = null
    
    internal var userAgent: String? = null
    /**
     * Alias that reads and writes userAgent.
     */
    internal var receivedValue: String?
        get() = userAgent
        set(value) { userAgent = value }
    /**
     * Absolute deadline in milliseconds; 0 means no deadline yet. For example, load(5000) at time
     * 1000 gives 6000.
     */
    private var timeoutTime: Long = 0
    
    /**
     * Index in detailList of the last worker tried; loadNextAd pre-increments it, so the first try
     * uses 0.
     */
    private var loadIndex: Int = -1
    private var isInitialized: Boolean = false
    /**
     * Ensures the app-init event is sent only once for each instance, while a load event is sent
     * for every load.
     */
    private var isInitSent: Boolean = false
    private var isLoading: Boolean = false
    /**
     * True from initialize until its ad info is handled or fails; onInitInfo acts only while it is
     * set.
     */
    private var isWaitingToShow: Boolean = false
    private var isPlaying: Boolean = false
    
    internal var appLogoIcon: Int? = null

    /**
     * Fires on the worker thread, runs the check on the main thread, and only acts while a load
     * is still in progress.
     */
    private val checkTimeoutTask: Runnable = Runnable {
        CytazoSdk.mainThreadHandler?.post {
            // Locks the outer instance so the check cannot interleave with the synchronized
            // loadNextAd or handleAdInfo.
            synchronized(this@CytazoAppOpenAd) {
                if (isLoading) {
                    checkTimeout()
                }
            }
        }
    }

    internal val workerListener: AppOpenAdWorker.WorkerListener = object : AppOpenAdWorker.WorkerListener {
        override fun onLoadSuccess(adNetworkKey: String?) {
            // The timeout task is cancelled first, but the deadline is still checked, because it
            // may have passed before this callback arrived.
            workerHandler?.removeCallbacks(checkTimeoutTask)
            FileUtil.removeAdfCrashFlg(appId)
            if (checkTimeout()) {
                return
            }
            isLoading = false
            // Promoting the worker makes isPrepared() true, which blocks further loads until play
            // takes it.
            preparedWorker = currentWorker
            CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad onPrepareSuccess returned. adnetworkKey: $adNetworkKey")
            CytazoSdk.mainThreadHandler?.post {
                listener?.onPrepareSuccess(appId)
            }
        }

        override fun onLoadFail(error: AdNetworkError?) {
            // Example with 3 details: a failure at index 2 still gives 3 > 2, so loadNextAd tries
            // index 3. That lookup fails, and loadNextAd calls back here with loadIndex 3, which
            // takes the else branch. With detailList null, the size 0 is greater than -1 once,
            // then 0 > 0 ends the chain.
            val indexMax = detailList?.size ?: 0
            if (error != null) {
                errorList?.add(error)
            }
            if (indexMax > loadIndex) {
                loadNextAd()
            } else {
                FileUtil.removeAdfCrashFlg(appId)
                // checkTimeout reports its own failure when the deadline has passed, so only one
                // failure callback goes out.
                if (!checkTimeout()) {
                    notifyPrepareFailure(CytazoMovieError.MovieErrorType.OUT_OF_STOCK)
                }
            }
        }

        override fun onStartPlaying(data: AppOpenAdData) {
            CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad onStartPlaying returned. adnetworkKey: ${data.adnetworkKey}")
            // Unlike the prepare callbacks, the play callbacks reach the listener on whatever
            // thread the worker uses.
            listener?.onStartPlaying(data)
        }
        override fun onAdClose(data: AppOpenAdData) {
            CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad onAdClose returned. adnetworkKey: ${data.adnetworkKey}")
            FileUtil.removeAdfCrashFlg(appId)
            isPlaying = false
            listener?.onAdClose(data)
            // Requests fresh info on the initialization GetInfo; the result is routed to
            // onInitInfo.
            initGetInfo?.forceUpdate()
        }
        override fun onFailedPlaying(data: AppOpenAdData, error: CytazoMovieError?) {
            CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad onFailedPlaying returned. adnetworkKey: ${data.adnetworkKey}, error: ${error?.errorType?.name}")
            isPlaying = false
            listener?.onFailedPlaying(data, error)
        }
    }

    internal var getInfo: GetInfo? = null
    /**
     * Responses are ignored unless a load is in progress, so a late reply after a timeout or
     * failure is dropped.
     */
    private var getInfoListener: GetInfo.GetInfoListener? =
        object : GetInfo.GetInfoListener {
            override fun updateSuccess(adInfo: AdInfo?) {
                if (isLoading) {
                    if (adInfo != null) {
                        // checkPlaybackFrequency sends its own failure whenever it returns false.
                        if (checkPlaybackFrequency(adInfo)) {
                            handleAdInfo(adInfo)
                        }
                    } else {
                        notifyPrepareFailure(CytazoMovieError.MovieErrorType.API_REQUEST_FAILURE)
                    }
                }
            }

            override fun updateFail(
                statusCode: Int, reason: String?, apiType: GetInfo.ApiType, e: Exception?
            ) {
                if (isLoading) {
                    notifyPrepareFailure(CytazoMovieError.MovieErrorType.API_REQUEST_FAILURE)
                }
            }
        }
    private var initGetInfo: GetInfo? = null
    /**
     * A failure here only clears isWaitingToShow, so pre-initialization is skipped for this
     * instance.
     */
    private var getInfoInitializeListener: GetInfo.GetInfoListener? =
        object : GetInfo.GetInfoListener {
            override fun updateSuccess(adInfo: AdInfo?) {
                onInitInfo(adInfo)
            }

            override fun updateFail(
                statusCode: Int, reason: String?, apiType: GetInfo.ApiType, e: Exception?
            ) {
                isWaitingToShow = false
            }
        }


    /**
     * Setup runs only when the app id passes validation. Otherwise both GetInfo objects and
     * workerHandler stay null, and the null-safe calls on them do nothing.
     */
    init {
        CytazoSdk.init(context)
        if (CytazoEventTracker.validateAppIdAndSendIfSevere(appId)) {
            CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad init called")
            CytazoEventTracker.setInitTime(appId)
            val sessionId: String = UUID.randomUUID().toString()
            // The GetInfo objects built next take whatever userAgent holds at that moment, which
            // may still be null if this callback has not run yet.
            GlossomAdsDevice.loadUserAgent(CytazoSdk.appContext) { userAgent = it }
            appId?.let { FileUtil.saveSessionId(it, sessionId) }
            // Both GetInfo objects share the session id but have separate listeners: one for
            // loads, one for initialize.
            getInfo = GetInfo(appId ?: "", userAgent, 27, sessionId, null).also {
                it.setGetInfoListener(getInfoListener)
            }
            initGetInfo = GetInfo(appId ?: "", userAgent, 27, sessionId, null).also {
                it.setGetInfoListener(getInfoInitializeListener)
            }
            // This thread only times the load timeout; destroy quits its looper.
            val handlerThread = HandlerThread("cytazo_app_open_ads").also {
                it.start()
            }
            workerHandler = Handler(handlerThread.looper)
        }
    }

    /**
     * Ends a load: clears isLoading and cancels the timeout. The error list is copied before
     * posting, so a later reset of errorList does not change what the listener gets.
     */
    internal fun notifyPrepareFailure(errorType: CytazoMovieError.MovieErrorType) {
        isLoading = false
        workerHandler?.removeCallbacks(checkTimeoutTask)
        CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad onPrepareFailure returned. error: ${errorType.name}")
        val errors = errorList?.toList()
        CytazoSdk.mainThreadHandler?.post {
            listener?.onPrepareFailure(appId, CytazoMovieError(errorType, errors))
        }
    }

    @Synchronized
    private fun handleAdInfo(adInfo: AdInfo?) {
        if (adInfo != null) {
            CytazoEventTracker.setResponseGetinfoTime(appId)
            // The app-init event goes out only on the first handled info; each call then creates a
            // new load id and sends a load event.
            if(isInitSent.not()) {
                isInitSent = true
                CytazoEventTracker.sendAppInit(null, getInfo)
            }
            getInfo?.let {
                it.createLoadId()
                CytazoEventTracker.sendAdLoad(null, it)
            }

            try {
                // WATERFALL merges weights of the same network through Util, and it replaces the
                // array only when the merged list is non-empty; HYBRID sorts it instead. Any
                // exception keeps the order as it was.
                if(DeliveryWeightMode.WATERFALL == adInfo.deliveryWeightMode) {
                    val list = Util.convertSameAdNetworkWeight(adInfo.adInfoDetailArray)
                    if (list.isNotEmpty()) {
                        adInfo.adInfoDetailArray.apply {
                            clear()
                            addAll(list)
                        }
                    }
                } else if (DeliveryWeightMode.HYBRID == adInfo.deliveryWeightMode) {
                    adInfo.sortOnHybrid()
                }
            } catch(e: Exception) {
                //nop
            }
            // Computed only when null, so ad info that arrives twice in the same load reuses the
            // ordered list.
            if (detailList == null) {
                detailList = getWeightedDetails(adInfo)
            }
            if (detailList == null || detailList!!.isEmpty()) {
                // Posted to the main thread instead of being reported inline.
                CytazoSdk.mainThreadHandler?.post {
                    notifyPrepareFailure(CytazoMovieError.MovieErrorType.OUT_OF_STOCK)
                }
            } else {
                loadNextAd()
            }
        }
    }

    /**
     * When a deadline is set and has passed, this tears down the current worker and load state,
     * reports OUT_OF_STOCK and returns true. Example: with timeoutTime 6000 and the clock at 6001,
     * it returns true. timeoutTime stays set until the next load writes a new one.
     */
    private fun checkTimeout(): Boolean {
        if (timeoutTime > 0 && timeoutTime < System.currentTimeMillis()) {
            isLoading = false
            loadIndex = -1
            detailList = null
            currentWorker?.destroy()
            currentWorker = null
            errorList = null
            notifyPrepareFailure(CytazoMovieError.MovieErrorType.OUT_OF_STOCK)
            return true
        }
        return false
    }
    
    /**
     * Releases both GetInfo objects, both workers and the timer thread. Afterwards workerHandler
     * is null, so load schedules no timeout.
     */
    @Synchronized
    fun destroy() {
        CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad destroy called")
        getInfo?.let {
            it.destroy()
            getInfo = null
        }
        getInfoListener = null
        initGetInfo?.let {
            it.destroy()
            initGetInfo = null
        }
        getInfoInitializeListener = null
        detailList?.let {
            it.clear()
            detailList = null
        }
        errorList = null
        currentWorker?.destroy()
        currentWorker = null
        preparedWorker?.destroy()
        preparedWorker = null
        workerHandler?.removeCallbacks(checkTimeoutTask)
        workerHandler?.looper?.quitSafely()
        workerHandler = null
    }

    /**
     * Runs only when no load is active and initialize is still waiting. Each detail gets a fresh
     * worker, initialized on the main thread with index 0 and never kept. The flag is cleared
     * right away, before the post runs.
     */
    private fun onInitInfo(adInfo: AdInfo?) {
        if (!isLoading && isWaitingToShow) {
            CytazoSdk.mainThreadHandler?.post {
                adInfo?.adInfoDetailArray?.forEach { detail ->
                    AppOpenAdWorker.createWorker(detail.adNetworkKey)?.init(detail, initGetInfo, appId, AppOpenAdWorker.convertAdNetworkKeyToName(detail.adNetworkKey), 0, appLogoIcon)
                }
            }
            isWaitingToShow = false
        }
    }

    /**
     * Returns true to let the load go on. Missing config or any exception in the checks also lets
     * it go on. Interval example with 3: 2 hours fails (2 < 3), 6 passes (6 % 3 = 0), 7 fails (7 %
     * 3 = 1). An interval of 1 or less, or 0 hours, skips this check.
     */
    private fun checkPlaybackFrequency(adInfo: AdInfo): Boolean {
        val playbackFrequency: Int
        try {
            playbackFrequency = adInfo.adInfoConfig.playbackFrequency
        } catch (e: Exception) {
            return true
        }
        try {
            // The stored count reaching the configured cap blocks the load; a cap of 0 disables
            // the check.
            if(playbackFrequency > 0 && FileUtil.getPlaybackFrequency(appId) >= playbackFrequency) {
                notifyPrepareFailure(CytazoMovieError.MovieErrorType.EXCEED_FREQUENCY)
                return false
            }
            val frequencyInterval = adInfo.adInfoConfig.playbackFrequencyInterval
            val hours = FileUtil.getPlaybackFrequencyInterval(appId)
            if(frequencyInterval > 1 && hours > 0 && (hours < frequencyInterval || hours % frequencyInterval > 0)) {
                FileUtil.savePlaybackFrequencyInterval(appId)
                notifyPrepareFailure(CytazoMovieError.MovieErrorType.SHORT_INTERVAL)
                return false
            }
        } catch(e: Exception) {
            //nop
        }
        return true
    }

    @Synchronized
    private fun loadNextAd() {
        if (checkTimeout()) return

        val adInfoDetail = try {
            // Any index past the end of the list, or a null list, gives null through the catch.
            val index = ++loadIndex
            detailList?.get(index)
        } catch (e: Exception) {
            null
        }

        if (adInfoDetail != null) {
            val adNetworkKey = adInfoDetail.adNetworkKey
            LogUtil.w("cytazo", "作成対象: $adNetworkKey")
            val worker = AppOpenAdWorker.createWorker(adNetworkKey)
            // Networks with no worker or with rejected parameters are skipped by recursing to the
            // next index, at most once per remaining detail.
            if (worker != null && worker.isCheckParams(adInfoDetail.convertParamToBundle())) {
                currentWorker = worker
                CytazoSdk.mainThreadHandler?.post {
                    // If a timeout or a newer attempt has replaced currentWorker before this post
                    // runs, the stale worker is never started.
                    if (currentWorker !== worker) return@post
                    worker.workerListener = workerListener
                    worker.init(adInfoDetail, getInfo, appId, AppOpenAdWorker.convertAdNetworkKeyToName(adNetworkKey), loadIndex, appLogoIcon)
                    worker.preload()
                }
            } else {
                LogUtil.i("cytazo", "作成できない: $adNetworkKey")
                loadNextAd()
            }
        } else {
            // Past the end of the list: onLoadFail(null) then sees loadIndex equal to the size and
            // reports OUT_OF_STOCK.
            isLoading = false
            workerListener.onLoadFail(null)
        }
    }

    /**
     * Only the first call has an effect. Cached info is used directly; otherwise a fetch is forced
     * and its result arrives through onInitInfo. The logo id is handed to every worker later
     * created.
     */
    fun initialize(appLogoIcon: Int? = null) {
        CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad initialize called. appLogoIcon: $appLogoIcon")
        if (isInitialized.not()) {
            isInitialized = true
            isWaitingToShow = true
            this.appLogoIcon = appLogoIcon
            initGetInfo?.let {
                val adInfoCache = it.adInfoCache
                if (adInfoCache != null) {
                    onInitInfo(adInfoCache)
                    return
                }
                it.forceUpdate()
            }
        }
    }
    
    fun isPrepared(): Boolean {
        return preparedWorker != null
    }
    
    /**
     * The validation failures are reported synchronously on the caller's thread. The reset runs
     * later on the main thread and is skipped without a callback while a load runs or an ad is
     * already prepared.
     */
    @Synchronized
    fun load(timeout: Long) {
        if (!CytazoSdk.validateAppId(appId)) {
            listener?.onPrepareFailure(
                appId, CytazoMovieError(CytazoMovieError.MovieErrorType.INVALID_APP_ID)
            )
            return
        }
        
        if (!CytazoSdk.isConnected()) {
            listener?.onPrepareFailure(
                appId, CytazoMovieError(CytazoMovieError.MovieErrorType.NETWORK_DISCONNECT)
            )
            return
        }
        
        CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad load($timeout) called. isLoading: $isLoading")
        
        CytazoSdk.mainThreadHandler?.post {
            if(isLoading || isPrepared()) {
                return@post
            }
            isLoading = true
            loadIndex = -1
            detailList = null
            errorList = ArrayList()
            // The deadline comes from the same timeout as the delayed task, so both the task and
            // later checkTimeout calls can end the load.
            timeoutTime = System.currentTimeMillis() + timeout

            workerHandler?.postDelayed(checkTimeoutTask, timeout)
            getInfo?.forceUpdate()
        }
    }

    /**
     * The checks run before posting. Clearing preparedWorker means a second play call fails with
     * AD_NOT_READY until a new load succeeds.
     */
    @Synchronized
    fun play(activity: Activity) {
        if (!CytazoSdk.isConnected()) {
            listener?.onFailedPlaying(
                AppOpenAdData(appId, "Unknown", "Play error."),
                CytazoMovieError(CytazoMovieError.MovieErrorType.NETWORK_DISCONNECT))
            return
        }

        if (!isPrepared()) {
            listener?.onFailedPlaying(
                AppOpenAdData(appId, "Unknown", "Play error."),
                CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY))
            return
        }
        
        CytazoDebugLogEventManager.addDebugLogEvent(appId, "appopenad play called. isPlaying: $isPlaying")
        CytazoSdk.mainThreadHandler?.post {
            if (isPlaying) {
                return@post
            }
            val worker = preparedWorker ?: return@post
            isPlaying = true
            preparedWorker = null
            // The activity is stored on CytazoSdk before worker.play() is called.
            CytazoSdk.currentActivity = activity
            worker.play()
        }
    }

    /**
     * Same effect as assigning the listener property.
     */
    fun setCytazoAppOpenAdListener(listener: CytazoAppOpenAdListener?) {
        this.listener = listener
    }
    
    companion object {
        /**
         * Only RANDOM mode reorders. It draws as many times as there are details from a selector
         * weighted by the device's country, and a detail without a weight for that country gets 0.
         * The array is cleared and refilled in place, and draws that return null are skipped, so
         * the list can end up shorter than before.
         */
        private fun getWeightedDetails(info: AdInfo): MutableList<AdInfoDetail> {
            if (DeliveryWeightMode.RANDOM == info.deliveryWeightMode) {
                try {
                    val max = info.adInfoDetailArray.size
                    if (max > 0) {
                        val details = info.adInfoDetailArray
                        val weight = RandomWeightSelector()
                        val country_code = Util.countryCodeFromRegion
                        for (adInfoDetail in details) {
                            var weight_number = 0
                            if (adInfoDetail.weight != null && adInfoDetail.weight.containsKey(
                                    country_code
                                )
                            ) {
                                weight_number = adInfoDetail.weight[country_code] ?: 0
                            }
                            weight.add(adInfoDetail.adNetworkKey, weight_number, adInfoDetail)
                        }
                        details.clear()
                        var i = 0
                        while (i < max) {
                            val rand = weight.nextEntity()
                            if (rand != null) {
                                val detail = rand.userdata
                                if (detail is AdInfoDetail) {
                                    details.add(detail)
                                }
                            }
                            i++
                        }
                        return details
                    }
                } catch (e: Exception) {
                    //nop
                }
            }
            return info.adInfoDetailArray
        }
    }
}
