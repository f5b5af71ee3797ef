/*
 * Runs deferred work for many SDK classes through one Runnable. The integer kind picks a branch,
 * target is cast to the class that branch expects, and arg is cast to that branch's payload, so a
 * mismatched kind, target or arg throws ClassCastException inside run. Most branches pass a load
 * result or error to a listener. Others start pending playback, restore a file-backed event queue,
 * create mediation workers, track fill and no-fill events, or evaluate viewability. The instance
 * keeps only its three constructor values, and timing comes from whoever posts or reposts it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.amoad.AMoAdNativeViewManager
import com.elvovia.ad.internal.l_2
import com.elvovia.ad.internal.movie.exoplayer.a_2
import com.elvovia.ad.internal.movie.exoplayer.m_2
import com.elvovia.ad.internal.movie.exoplayer.n_2
import com.unity3d.services.store.core.api.Store
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import org.json.JSONObject

/**
 * Each run repeats the selected branch with the same target and arg, so posting one instance
 * several times repeats its effect, except where the target's own flags change.
 */
class ActionRunnable(kind: Int, target: Any?, arg: Any?): Runnable {
    /**
     * Values 0 to 26 have their own branches, and any other value falls through to Store.a.
     */
    val kind: Int = kind
    val target: Any? = target
    val arg: Any? = arg

    override fun run() {
        // Inside kind.run the when matches on this, the Int. Each branch then rebinds this to the
        // cast target, so unqualified names such as loadListener or pendingPlay resolve on the
        // target.
        kind.run {
            when (this) {
                0 -> (target as CytazoLightNativeAd).run {
                    // The error pairs arg's error type with the target's accumulated network error
                    // list, so the listener receives both together.
                    loadListener?.onNativeAdLoadError(CytazoMovieError(arg as CytazoMovieError.MovieErrorType, mADNWErrorList), appId)
                }
                1 -> (target as CytazoLightNativeAd).run {
                    @Suppress("UNCHECKED_CAST")
                    arg as Map<String, String>?
                    pendingPlay?.let {
                        // Nothing happens unless a play is pending. The parent is emptied first so
                        // an earlier ad view does not stay next to the new one.
                        mParentLayout?.removeAllViews()
                        mWorker?.let {
                            setLayoutParams()
                            it.setup(width, height)
                            it.adView?.run {
                                // Adding only a parentless view avoids Android's
                                // IllegalStateException for a child that already has a parent.
                                if (parent == null) {
                                    it.vimpTargetView = mParentLayout
                                    mParentLayout?.addView(this)
                                }
                            }
                            // arg becomes the worker's custom parameters before play starts, and
                            // it may be null.
                            it.setupCustomParams(arg as Map<String, String>?)
                            it.play()
                        }
                    }
                    // pendingPlay is cleared even when mWorker is null, so later runs do nothing
                    // until a new play is pending.
                    pendingPlay = null
                }
                // Same steps as kind 1, applied to the rectangle class.
                2 -> (target as CytazoLightRectangle).run {
                    @Suppress("UNCHECKED_CAST")
                    arg as Map<String, String>?
                    pendingPlay?.let {
                        mParentLayout?.removeAllViews()
                        mWorker?.let {
                            setLayoutParams()
                            it.setup(width, height)
                            it.adView?.run {
                                if (parent == null) {
                                    it.vimpTargetView = mParentLayout
                                    mParentLayout?.addView(this)
                                }
                            }
                            it.setupCustomParams(arg as Map<String, String>?)
                            it.play()
                        }
                    }
                    pendingPlay = null
                }
                3 -> (target as CytazoLightRectangle).run {
                    loadListener?.onRectangleLoadError(CytazoMovieError(arg as CytazoMovieError.MovieErrorType, mADNWErrorList), appId)
                }
                4 -> (target as CytazoLightRectangle).run {
                    loadListener?.onRectangleLoadFinish(arg as CytazoRectangleAdInfo?, appId)
                }
                5 -> (target as CytazoMovieObject).run {
                    listener?.onPrepareFailure(arg as CytazoMovieError?)
                }
                6 -> (target as CytazoNativeAd).run {
                    @Suppress("UNCHECKED_CAST")
                    arg as Map<String, String>?
                    playerView?.let { view ->
                        try {
                            pendingAdInfo?.let {
                                // The pending info is prepared once and the video listener is
                                // attached after it. Clearing pendingAdInfo makes later runs only
                                // call play with arg.
                                view.prepare(it)
                                view.cytazoNativeAdVideoListener = videoListener
                            }
                            pendingAdInfo = null
                            view.play(arg)
                        } catch (e: Exception) {
                        }
                    }
                }
                7 -> (target as CytazoObject).run {
                    listener?.onPrepareFailure(arg as CytazoMovieError?)
                }
                8 -> (target as CytazoRectangle).run {
                    @Suppress("UNCHECKED_CAST")
                    arg as Map<String, String>?
                    rectangleView?.let { view ->
                        try {
                            pendingAdInfo?.let {
                                // Same prepare-once then play sequence as kind 6, for the
                                // rectangle view.
                                view.prepare(it)
                                view.cytazoRectangleVideoListener = videoListener
                            }
                            pendingAdInfo = null
                            view.play(arg)
                        } catch (e: Exception) {
                        }
                    }
                }
                9 -> (target as BannerMediatorPassive).run {
                    loadListener?.onBannerLoadError(CytazoMovieError(arg as CytazoMovieError.MovieErrorType, mAdNetworkErrorList), mAppId)
                }
                10 -> (target as BaseMediatorCommon).run {
                    arg as BaseMediatorCommon
                    // Runs only when the ad info has an AD_NOFILL event, whose interval sets the
                    // threshold.
                    getInfo?.adInfo?.adInfoEventMap?.get(AdInfoEvent.EventType.AD_NOFILL.key)?.let { event ->
                        noFillInterval = event.interval

                        // With a null or empty worker list, the counters and fill flag stay
                        // unchanged.
                        workerList?.let {
                            if (it.isNotEmpty()) {
                                if (filledWorkerList?.isEmpty() == true) {
                                    // If noFilledCheckToEventTrack reruns this branch, each 3
                                    // second pass adds 3. With an interval of 10 and no filled
                                    // workers, the count goes 3, 6, 9, 12, so the fourth pass
                                    // sends a no-fill with elapsed time 12 and resets to 0.
                                    noFillCount = noFillCount.plus(3)

                                    if (noFillInterval <= noFillCount) {
                                        val elapsedTime = noFillCount.toLong()
                                        noFillCount = 0
                                        CytazoEventTracker.sendAdNoFill(arg, elapsedTime)
                                    }
                                    // Clearing the flag lets the next fill after a no-fill stretch
                                    // be reported again.
                                    isFillSent = false
                                } else if (filledWorkerList?.isNotEmpty() == true && isFillSent == false) {
                                    // A fill is sent once per filled stretch: isFillSent blocks
                                    // repeats until a no-fill pass clears it.
                                    noFillCount = 0
                                    isFillSent = true
                                    CytazoEventTracker.sendAdFill(arg)
                                }
                            }
                        }
                    }
                    noFilledCheckToEventTrack?.let {
                        // The delayed post happens even when no AD_NOFILL event is configured.
                        handler?.postDelayed(it, 3_000)
                    }
                }
                11 -> (target as GetInfo.GetInfoUpdateTask).run {
                    // Acts as a timeout. If the update task has not finished by now, it is
                    // cancelled and released, and the listener gets updateFail with the task's
                    // stored fail fields.
                    if (!isFinished) {
                        cancelTask()
                        releaseTask()
                        (arg as GetInfo).getInfoListener?.updateFail(failStatus, failCode, failMessage, failDetail)
                        CytazoApplicationLogSender.sendApplicationLog("timeout_fired", (arg as GetInfo).appId)
                    }
                }
                12 -> (target as GlossomAdsFileBasedQueue).run {
                    // The listener in arg may be null. The finally block calls it through a safe
                    // cast, so completion is signalled even for a blank path or a read error.
                    arg as GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener?
                    try {
                        if (getFilePath().isNotBlank()) {
                            val fis = FileInputStream(getFilePath())
                            val br = BufferedReader(InputStreamReader(fis))
                            var content = ""

                            var str = ""
                            // also stores each non-null line in str. Lines are joined with no
                            // separator, so line breaks disappear before the split.
                            while (br.readLine().also { if (it != null) str = it } != null) {
                                content += str
                            }
                            br.close()
                            if (content.isNotBlank()) {
                                // Pieces are split on the marker, and blank pieces such as any
                                // text before the first marker are skipped. A piece that is not a
                                // full JSON object makes JSONObject throw, which stops the loop,
                                // but entries offered before it stay in the queue.
                                val contentList = content.split("#CYTAZO_EVENT_QUEUE")
                                for (item in contentList) {
                                    if (item.isNotBlank()) {
                                        offer(JSONObject(item))
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A queue file that cannot be restored is skipped
                    } finally {
                        (arg as? GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener)?.onComplete()
                    }
                }
                13 -> (target as LightAdWorker).run {
                    // Both listeners get this worker and the info, and either may be null.
                    workerLoadListener?.onLoadSuccess(this, arg as CytazoNativeAdInfo)
                    innerWorkerLoadListener?.onLoadSuccess(this, arg as CytazoNativeAdInfo)
                }
                14 -> (target as LightAdWorker).run {
                    workerLoadListener?.onLoadFail(arg as AdNetworkError)
                    innerWorkerLoadListener?.onLoadFail(arg as AdNetworkError)
                }
                15 -> (target as AdNetworkWorker).run {
                    // The order is: leave the loading state, let the MediatorAuto in arg start
                    // loading this worker, then preload.
                    returnDuringLoading()
                    (arg as MediatorAuto).startLoadingWorker(this, true)
                    preload()
                }
                16 -> (target as MediatorAuto).run {
                    loadWorker(arg as AdInfoDetail)
                }
                17 -> (target as AdInfo?).run {
                    try {
                        // A null AdInfo target makes this branch do nothing.
                        if (null != this) {
                            // A new worker is built only when the mediator has no passive worker,
                            // so repeated runs keep an existing one.
                            if ((arg as MediatorPassive).passiveWorker == null) {
                                val topAdNetworkKey:String = topPriorityLoadingAdNetworkKey
                                // The worker is built from the detail whose network key matches
                                // the top-priority key. An empty key or no match ends the branch.
                                if (topAdNetworkKey.isNotEmpty()) {
                                    val details = adInfoDetailArray
                                    val detail = details.find { it.adNetworkKey == topAdNetworkKey }

                                    if (null != detail) {
                                        val worker = AdNetworkWorker.createWorker(topAdNetworkKey, bannerKind, detail)
                                        // The worker is used only if creation succeeded and it
                                        // accepts the detail's parameters as a bundle.
                                        if (null != worker && worker.isCheckParams(detail.convertParamToBundle())) {
                                            (arg as MediatorPassive).run {
                                                movieListener?.let { worker.movieListener = it }
                                                adfListener?.let { worker.adfListener = it }
                                                worker.setNotifyCallbackValid(false)
                                                // The listener is created once and reused by later
                                                // passive workers of this mediator.
                                                if (null == mWorkerListener) {
                                                    mWorkerListener = MediatorPassiveWorkerListener(this)
                                                }
                                                worker.adNetworkWorkerListener = mWorkerListener as AdNetworkWorker.AdNetworkWorkerListener
                                                // Listeners are attached before init, and init comes
                                                // before resume and preload. passiveWorker is
                                                // assigned last, so an exception before that leaves
                                                // it null and a later run tries again.
                                                worker.init(detail, mMovieMediator)
                                                worker.resume()
                                                startLoadingPassiveWorker(worker, true)
                                                worker.preload()
                                                this.passiveWorker = worker
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                18 -> (target as NativeAdMediatorPassive).run {
                    loadListener?.onNativeAdLoadError(CytazoMovieError(arg as CytazoMovieError.MovieErrorType, mAdNetworkErrorList), mAppId)
                }
                19 -> (target as NativeAdWorker).run {
                    workerListener?.onLoadFail(arg as AdNetworkError?)
                }
                20 -> (target as NativeAdWorker).run {
                    arg as CytazoMovieError
                    val adNetworkError = ArrayList<AdNetworkError>()
                    adNetworkError.add(AdNetworkError(adNetworkKey))
                    // The error is rebuilt with a single AdNetworkError for this worker's key
                    // while keeping arg's error type, and every video listener that is set gets
                    // it.
                    val playError = CytazoMovieError(arg.errorType, adNetworkError)
                    rectangleVideoListener?.onRectangleViewPlayFail(mAppId, playError)
                    bannerVideoListener?.onBannerViewPlayFail(mAppId, playError)
                    nativeAdVideoListener?.onNativeAdViewPlayFail(mAppId, playError)
                }
                21 -> (target as NativeAdWorker).run {
                    workerListener?.onLoadSuccess(this, arg as CytazoNativeAdInfo)
                }
                22 -> NativeAdWorker_AmoAd.setupViewManager(target as NativeAdWorker_AmoAd, arg as AMoAdNativeViewManager)
                23 -> (target as RectangleMediatorPassive).run {
                    loadListener?.onRectangleLoadError(CytazoMovieError(arg as CytazoMovieError.MovieErrorType, mAdNetworkErrorList), mAppId)
                }
                24 -> (target as ViewableChecker).run {
                    arg as View
                    // isRenderStarted makes onStartRenderCallback fire at most once.
                    if (!isRenderStarted && isScreenInView(arg, 1)) {
                        isRenderStarted = true
                        onStartRenderCallback?.invoke()
                    }

                    // Leaving view resets the streak. A pause is signalled only after the view has
                    // once been judged viewable.
                    if (!isScreenInView(arg, viewableRatio)) {
                        viewableCount = 0

                        if (!isViewable) {
                            return@run
                        }

                        isPaused = true
                        onPauseCallback?.invoke()
                    } else {
                        // The streak must last longer than viewableTime. With checkInterval 100
                        // and viewableTime 1000, 100 × 10 = 1000 still returns, so the 11th
                        // consecutive in-view pass is the first to act.
                        viewableCount++
                        if (checkInterval * viewableCount <= viewableTime) {
                            return@run
                        }

                        if (isViewable) {
                            // A resume is signalled only after a pause, so continuous visibility
                            // does not re-fire it.
                            if (!isPaused) {
                                return@run
                            }
                            isPaused = false
                            onResumeCallback?.invoke()
                        } else {
                            // Without pause or resume callbacks there is nothing left to watch
                            // after success, so checking stops.
                            if (onPauseCallback == null && onResumeCallback == null) {
                                stopCheckViewable()
                            }
                            LogUtil.d("cytazo/ViewableChecker", "viewable check SUCCESS $checkName")
                            // From here on, passes only switch between pause and resume.
                            isViewable = true
                            onViewableCallback?.invoke()
                        }
                    }
                }
                25 -> (target as a_2).run {
                    a(arg as l_2)
                }
                26 -> (target as n_2).run {
                    b(arg as m_2)
                }
                else -> Store.a(target as Int?, arg as String?)
            }
        }
    }
}
