/*
 * Runs one deferred call picked by an integer code, casting its two untyped objects to the types
 * that code expects. Whoever creates the task must pair each code with matching objects, because
 * every branch casts with `as` and a mismatch throws when run() executes. Most branches forward
 * straight to a listener, callback or static helper. The branches for codes 24 to 28 and the
 * fallback drive ad workers: they report failures, play prepared ads once, initialize network
 * workers and start banner or carousel playback.
 */
package ad.tasks

import android.app.Activity
import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.view.Surface
import android.view.View

import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.DispatchQueue
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.upstream.b_2
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView

import com.elvovia.ad.AdLoader
import com.elvovia.ad.f_2
import com.elvovia.ad.internal.ad.j
import com.elvovia.ad.internal.cache.r
import com.elvovia.ad.internal.context.h
import com.elvovia.ad.internal.tracking_data.d
import com.elvovia.ad.internal.view.G
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalNotification
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import com.unity3d.services.ads.operation.show.ShowOperationState

import jp.obvanex.sdk.android.v2.IContextWrapper
import jp.obvanex.sdk.android.v2.banner.MaioBannerView
import jp.obvanex.sdk.android.v2.banner.container.AdContainer
import jp.obvanex.sdk.android.v2.device.IfaProvider
import jp.tjkapp.adfurikunsdk.moviereward.AdInfo
import jp.tjkapp.adfurikunsdk.moviereward.CytazoAppOpenAd
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBanner
import jp.tjkapp.adfurikunsdk.moviereward.CytazoCarousel
import jp.tjkapp.adfurikunsdk.moviereward.CytazoLightNativeAd
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdInfo
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.AppOpenAdWorker
import jp.tjkapp.adfurikunsdk.moviereward.FileUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.GlossomAdsEventTracker

import org.json.JSONObject

/**
 * Runs one of several deferred actions, chosen by [method], on [callerObj] with [objArg].
 */
class DispatchTask(
    @JvmField val method: Int,
    @JvmField val callerObj: Any?,
    @JvmField val objArg: Any?,
) : Runnable {

    /**
     * Any code outside 0 to 28, negatives included, falls to the else branch, which expects a
     * CytazoLightNativeAd.
     */
    override fun run() {
        when (method) {
            0 -> {
                val gTracker = callerObj as GlossomAdsEventTracker
                val eventInfo = objArg as String
                try {
                    // Works only when G is non-null: it wraps the string as a one-entry JSON
                    // object, adds it to G, then calls q(). Any exception is swallowed, so a
                    // failure here never leaves run().
                    gTracker.G?.let {
                        val params = HashMap<String, String>()
                        params["pramString"] = eventInfo
                        it.add(JSONObject(params))
                        gTracker.q()
                    }
                } catch (e: Exception) {
                }
            }

            1 -> {
                val transition = this.callerObj as ViewTransition
                val views = this.objArg as Array<View>
                // A tag id of -1 means that tag is skipped. Otherwise every view gets the current
                // System.nanoTime() under p, and the tag under q is cleared to null.
                if (transition.p != -1) {
                    for (view in views) {
                        view.setTag(transition.p, System.nanoTime())
                    }
                }
                if (transition.q != -1) {
                    for (view in views) {
                        view.setTag(transition.q, null)
                    }
                }
            }

            2 -> (this.callerObj as ResourcesCompat.FontCallback).onFontRetrieved(this.objArg as Typeface)
            3 -> {
                val queue = this.callerObj as DispatchQueue
                val runnable = this.objArg as Runnable
                // offer returns false when the queue cannot take more, and that case throws
                // instead of dropping the runnable. a() runs only after a successful enqueue.
                if (!queue.d.offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                queue.a()
            }

            4 -> {
                val observer = this.callerObj as NetworkTypeObserver
                (this.objArg as b_2).a(observer.b())
            }

            5 -> {
                val settableFuture = this.callerObj as SettableFuture<*>
                val listenableFuture = this.objArg as ListenableFuture<*>
                // Passes cancellation from the settable future to the other future. The false
                // argument means a running task is not interrupted. If the settable future was not
                // cancelled, nothing happens.
                if (settableFuture.isCancelled) {
                    listenableFuture.cancel(false)
                }
            }

            6 -> {
                val dispatcher = this.callerObj as AudioRendererEventListener.EventDispatcher
                val decoderName = this.objArg as String
                Util.castNonNull(dispatcher.b).d(decoderName)
            }

            7 -> (this.callerObj as AudioSink.Listener).a(this.objArg as AudioSink.AudioTrackConfig)

            8 -> {
                val gLGLSurfaceView: SphericalGLSurfaceView =
                    callerObj as SphericalGLSurfaceView
                val texture: SurfaceTexture = objArg as SurfaceTexture
                // The old texture and surface are read before the fields are overwritten. Every
                // listener is switched to the new Surface first, and only then are the old objects
                // released.
                val oldTexture: SurfaceTexture? = gLGLSurfaceView.g
                val oldSurface: Surface? = gLGLSurfaceView.h
                val newSurface: Surface = Surface(texture)
                gLGLSurfaceView.g = texture
                gLGLSurfaceView.h = newSurface
                val iter: Iterator<SphericalGLSurfaceView.VideoSurfaceListener> =
                    gLGLSurfaceView.a.iterator()
                while (iter.hasNext()) {
                    iter.next().v(newSurface)
                }
                oldTexture?.release()
                oldSurface?.release()
            }

            9 -> {
                JobInfoSchedulerService.a(callerObj as JobInfoSchedulerService, objArg as JobParameters)
            }

            // The generic casts are unchecked, so wrong key or value types surface only inside
            // onRemoval.
            10 -> (this.callerObj as RemovalListener<Any?, Any?>).onRemoval(this.objArg as RemovalNotification<Any?, Any?>)
            11 -> {
                UnityAdsImplementation.a(this.callerObj as IUnityAdsLoadListener, objArg as String)
            }

            12 -> {
                // Codes 12 and 13 call different static helpers on the same manager: one takes
                // bidding signals, the other a string.
                BiddingBaseManager.a(this.callerObj as BiddingBaseManager, this.objArg as BiddingSignals)
            }

            13 -> {
                BiddingBaseManager.b(this.callerObj as BiddingBaseManager, this.objArg as String)
            }

            14 -> ShowOperationState.b(this.callerObj as ShowOperationState, this.objArg as String)
            15 -> {
                ShowOperationState.d(
                    this.callerObj as ShowOperationState,
                    this.objArg as UnityAds.UnityAdsShowCompletionState
                )
            }

            16 -> {
                AdLoader.a(
                    this.callerObj as AdLoader.CollectSignalCallback,
                    this.objArg as com.elvovia.ad.internal.util.b_2
                )
            }

            17 -> {
                (this.callerObj as f_2).a(this.objArg as com.elvovia.ad.internal.soundstate.a_2)
            }

            18 -> {
                (callerObj as j).a(this.objArg as G)
            }

            19 -> {
                com.elvovia.ad.internal.adselector.a_2.a(
                    this.callerObj as com.elvovia.ad.internal.adselector.b_2,
                    this.objArg as h
                )
            }

            20 -> {
                (this.callerObj as com.elvovia.ad.internal.context.r).b(this.objArg as r)
            }

            21 -> {
                (this.callerObj as com.elvovia.ad.internal.context.r).b(this.objArg as d)
            }

            22 -> {
                MaioBannerView.a(
                    callerObj as MaioBannerView,
                    objArg as AdContainer
                )
            }

            23 -> {
                IfaProvider.a(
                    callerObj as IContextWrapper,
                    objArg as IfaProvider
                )
            }

            24 -> {
                val worker = callerObj as CytazoAppOpenAd
                val errorType = objArg as CytazoMovieError.MovieErrorType
                // Reports the failure only if listener f is set. It passes ad id a and a new error
                // built from the type and worker.h.
                worker.f?.apply {
                    onPrepareFailure(worker.a, CytazoMovieError(errorType, worker.h))
                }
                return
            }

            25 -> {
                val worker = callerObj as CytazoAppOpenAd
                val activity = objArg as Activity
                val adID = worker.a

                // s is set to true further down, so a later code-25 run on the same worker returns
                // here unless s is reset.
                if (worker.s) {
                    return
                }

                val preparedWorker = worker.j
                // With no prepared worker in j, nothing is saved and nothing plays.
                if (preparedWorker == null) {
                    return
                }

                // The frequency, interval and crash-flag records for this ad id are written before
                // playback starts.
                FileUtil.savePlaybackFrequency(adID)
                FileUtil.savePlaybackFrequencyInterval(adID)
                FileUtil.saveAdfCrashFlg(adID)

                // The activity is handed to the SDK before play. j is cleared afterwards, so the
                // same prepared worker is not played again.
                CytazoSdk.setActivity(activity)
                worker.s = true
                preparedWorker.play()
                worker.j = null
            }

            26 -> {
                val adInfo = callerObj as AdInfo?
                val worker = objArg as CytazoAppOpenAd
                try {
                    // Initializes at most one worker per ad network
                    val initializeSet = HashSet<String>()
                    // A null AdInfo or a null detail array means no worker is initialized.
                    adInfo?.let { adInfo ->
                        adInfo.adInfoDetailArray?.forEach { adInfoDetail ->
                            val adNetworkName =
                                AppOpenAdWorker.convertAdNetworkKeyToName(adInfoDetail.adNetworkKey)
                            // Deduplication uses the converted network name, not the raw key. Two
                            // keys that map to one name initialize at most one worker.
                            if (!initializeSet.contains(adNetworkName)) {
                                AppOpenAdWorker.createWorker(adInfoDetail.adNetworkKey)
                                    ?.let { adNetworkWorker ->
                                        if (adNetworkWorker.isCheckParams(adInfoDetail.convertParamToBundle())) {
                                            adNetworkWorker.init(
                                                adInfoDetail,
                                                worker.b,
                                                worker.a,
                                                worker.l,
                                                27,
                                                worker.t
                                            )
                                            // A name is recorded only after its params pass
                                            // isCheckParams. A later detail with the same name
                                            // still gets a chance if an earlier one failed the
                                            // check.
                                            initializeSet.add(adNetworkName)
                                        }
                                    }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }

            27 -> {
                val worker = this.callerObj as CytazoBanner
                val adNetworkKeys = this.objArg as Map<String, Any>
                // If f is null, nothing runs and j is left as it was.
                worker.f?.let { bannerView ->
                    try {
                        // The banner is prepared and given listener i only when j is set. Clearing
                        // j afterwards means a later code-27 run goes straight to play. Exceptions
                        // are swallowed.
                        worker.j?.let {
                            bannerView.prepare(it)
                            bannerView.setCytazoBannerVideoListener(worker.i)
                        }
                        worker.j = null
                        bannerView.play(adNetworkKeys)
                    } catch (_: Exception) {
                    }
                }
            }

            28 -> {
                val worker = this.callerObj as CytazoCarousel
                val adNetworkKeys = this.objArg as Map<String, Any>
                // Does nothing when c is null. Otherwise it sets the carousel listener from d
                // before starting playback, and swallows exceptions.
                worker.c?.let { carouselView ->
                    try {
                        worker.setCytazoCarouselListener(worker.d)
                        carouselView.play(adNetworkKeys)
                    } catch (_: Exception) {
                    }
                }
            }

            else -> {
                val worker = this.callerObj as CytazoLightNativeAd
                val adInfo = this.objArg as CytazoNativeAdInfo
                // Calls onNativeAdLoadFinish with the app id only when listener w is set.
                worker.w?.apply {
                    onNativeAdLoadFinish(adInfo, worker.appId)
                }
                return
            }
        }
    }

}
