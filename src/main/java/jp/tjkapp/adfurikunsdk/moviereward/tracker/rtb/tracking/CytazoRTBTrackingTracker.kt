/*
 * Sends RTB tracking URLs through two trackers. rtbTracker sends each URL passed to sendEvents. A
 * request that reaches its retry limit is handed to failedRtbTracker through enqueue. Both
 * listeners are attached the first time the object is touched, and the initialized flag stops
 * later init calls from attaching them again. Apart from onMaxRetryCount, the listeners only log.
 * clearEventData clears both trackers together.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking

import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

object CytazoRTBTrackingTracker {

    private val mClassName = "CytazoRTBTrackingTracker"

    private val rtbTracker = GlossomAdsRTBTrackingTracker()
    private val failedRtbTracker = GlossomAdsFailedRTBTrackingTracker()

    private var initialized = false

    /**
     * Listener for rtbTracker. onMaxRetryCount passes the URL, method, retry limit, body and
     * timeout unchanged to failedRtbTracker, so a request that used up its retries moves to the
     * second tracker instead of being dropped.
     */
    private val mTrackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
        override fun onStartEvent(url: String?, tag: String?) {
            LogUtil.i("cytazo", "$mClassName.mTracker: onStartEvent url= $url")
        }

        override fun onFinishEvent(url: String?, isSuccess: Boolean, tag: String?) {
            LogUtil.i(
                "cytazo",
                "$mClassName.mTracker: onFinishEvent url= $url, isSuccess= $isSuccess"
            )
        }

        override fun onRetryEvent(
            url: String?,
            retryCount: Int,
            errorCode: Int,
            isFinish: Boolean,
            tag: String?
        ) {
            LogUtil.i(
                "cytazo",
                "$mClassName.mTracker: onRetryEvent url= $url, retryCount= $retryCount"
            )
        }

        override fun onMaxRetryCount(
            url: String?,
            method: String?,
            maxRetryCount: Int,
            jsonBody: String?,
            timeOutms: Int
        ) {
            failedRtbTracker.enqueue(url, method, maxRetryCount, jsonBody, timeOutms)
        }
    }

    /**
     * Listener for failedRtbTracker. Its onMaxRetryCount enqueues into the same failedRtbTracker,
     * so a request that runs out of retries there is queued again with the same arguments.
     */
    private val mFailedTrackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
        override fun onStartEvent(url: String?, tag: String?) {
            LogUtil.i("cytazo", "$mClassName.mFailedTracker: onStartEvent url= $url")
        }

        override fun onFinishEvent(url: String?, isSuccess: Boolean, tag: String?) {
            LogUtil.i(
                "cytazo",
                "$mClassName.mFailedTracker: onFinishEvent url= $url, isSuccess= $isSuccess"
            )
        }

        override fun onRetryEvent(
            url: String?,
            retryCount: Int,
            errorCode: Int,
            isFinish: Boolean,
            tag: String?
        ) {
            LogUtil.i(
                "cytazo",
                "$mClassName.mFailedTracker: onRetryEvent url= $url, retryCount= $retryCount"
            )
        }

        override fun onMaxRetryCount(
            url: String?,
            method: String?,
            maxRetryCount: Int,
            jsonBody: String?,
            timeOutms: Int
        ) {
            failedRtbTracker.enqueue(url, method, maxRetryCount, jsonBody, timeOutms)
        }
    }

    /**
     * Runs init on first access to the object, so the listeners are set before sendEvents or
     * clearEventData can run and callers need not call init themselves.
     */
    init {
        init()
    }

    fun init() {
        if (initialized) return

        rtbTracker.setGlossomAdsEventListener(mTrackerListener)
        failedRtbTracker.setGlossomAdsEventListener(mFailedTrackerListener)
        initialized = true
    }

    fun clearEventData() {
        rtbTracker.clearEventData()
        failedRtbTracker.clearEventData()
    }

    /**
     * Each URL is sent on its own and an exception from one is caught, so the rest of the list is
     * still sent. An empty list sends nothing.
     */
    fun sendEvents(tag: String?, urls: List<String>) {
        urls.forEach { url ->
            try {
                rtbTracker.sendEvent(url, tag)
            } catch (e: Exception) {
                LogUtil.e("cytazo", "")
            }
        }
    }

}
