/*
 * Holds one normal and one failed RTB beacon tracker for the whole process and connects them
 * through listeners. Beacons go out through beaconTracker. When either tracker reports
 * onMaxRetryCount, its listener passes the event to failedBeaconTracker.enqueue; the other
 * callbacks only write logs. The init block attaches the listeners on first access, and later
 * calls to init do nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon

import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

/**
 * CytazoRTBBeaconTracker
 *
 * RTBビーコンの送信・再送を管理するシングルトンクラス。
 *
 */
object CytazoRTBBeaconTracker {

    private val beaconTracker: GlossomAdsRTBBeaconTracker = GlossomAdsRTBBeaconTracker()
    private val failedBeaconTracker: GlossomAdsFailedRTBBeaconTracker = GlossomAdsFailedRTBBeaconTracker()
    /**
     * Guards init so the listeners are attached only once.
     */
    private var initialized: Boolean = false

    private val mClassName: String = "CytazoRTBBeaconTracker"

    fun clearEventData() {
        beaconTracker.clearEventData()
        failedBeaconTracker.clearEventData()
    }

    /**
     * Declared before the init block, so it already exists when init attaches it; Kotlin
     * initializes properties and init blocks in declaration order.
     */
    private val trackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
        override fun onStartEvent(url: String?, eventHandlerName: String?) {
            LogUtil.i("cytazo", "$mClassName.mTracker: onStartEvent url= $url")
        }

        override fun onRetryEvent(url: String?, retryCount: Int, responseCode: Int, isSuccess: Boolean, eventHandlerName: String?) {
            LogUtil.i("cytazo", "$mClassName.mTracker: onRetryEvent url= $url, retryCount= $retryCount")
        }

        override fun onFinishEvent(url: String?, isSuccess: Boolean, eventHandlerName: String?) {
            LogUtil.i("cytazo", "$mClassName.mTracker: onFinishEvent url= $url, isSuccess= $isSuccess")
        }

        override fun onMaxRetryCount(postBody: String?, eventHandlerName: String?, retryCount: Int, appId: String?, failedRetryCount: Int) {
            // Beacons that run out of retries move to the failed tracker.
            failedBeaconTracker.enqueue(postBody, eventHandlerName, retryCount, appId, failedRetryCount)
        }
    }

    private val failedTrackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
        override fun onStartEvent(url: String?, eventHandlerName: String?) {
            LogUtil.i("cytazo", "$mClassName.mFailedTracker: onStartEvent url= $url")
        }

        override fun onRetryEvent(url: String?, retryCount: Int, responseCode: Int, isSuccess: Boolean, eventHandlerName: String?) {
            LogUtil.i("cytazo", "$mClassName.mFailedTracker: onRetryEvent url= $url, retryCount= $retryCount")
        }

        override fun onFinishEvent(url: String?, isSuccess: Boolean, eventHandlerName: String?) {
            LogUtil.i("cytazo", "$mClassName.mFailedTracker: onFinishEvent url= $url, isSuccess= $isSuccess")
        }

        override fun onMaxRetryCount(postBody: String?, eventHandlerName: String?, retryCount: Int, appId: String?, failedRetryCount: Int) {
            // Events that the failed tracker itself gives up on go back into its own queue through
            // this listener.
            failedBeaconTracker.enqueue(postBody, eventHandlerName, retryCount, appId, failedRetryCount)
        }
    }

    init {
        init()
    }

    /**
     * Initializes the event trackers and sets up listeners.
     */
    fun init() {
        if (initialized) return
        beaconTracker.setGlossomAdsEventListener(trackerListener)
        failedBeaconTracker.setGlossomAdsEventListener(failedTrackerListener)
        initialized = true
    }

    /**
     * sendEvent
     *
     * RTB ビーコンを送信する。
     */
    fun sendEvent(
        url: String,
        appId: String,
        body: String
    ): Boolean {
        // Returns false only when beaconTracker.sendEvent throws; true only means the call
        // returned without an exception.
        return try {
            // appId is passed as the tracker's uniqueId.
            beaconTracker.sendEvent(url, appId, body)
            true
        } catch (e: Exception) {
            LogUtil.e("cytazo", "")
            false
        }
    }
}
