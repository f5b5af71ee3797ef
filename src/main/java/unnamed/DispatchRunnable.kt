/*
 * Bundles many unrelated postable tasks behind one Runnable. The constructor pairs an untyped
 * target with an integer selector, and run() switches on the selector, casts the target and calls
 * into it. No state is kept beyond these two constructor values, so one instance can be posted
 * repeatedly and each run repeats the same branch. Callers must pair each type with a target of
 * the class its branch expects.
 */
package unnamed

import android.view.View
import android.webkit.WebView
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.window.layout.WindowLayoutInfo
import com.appsflyer.AFLogger
import com.elvovia.ad.internal.context.r
import com.elvovia.ad.internal.time.c
import com.elvovia.ad.internal.view.o
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.view.ScarBannerContainer
import jp.co.oblato.monsterstrike.billing.BillingDataSource
import jp.obvanex.sdk.android.v2.advideoview.VideoViewWrapper
import jp.obvanex.sdk.android.v2.banner.container.AdContainer
import jp.tjkapp.adfurikunsdk.moviereward.CytazoApplicationLogSender
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBTokenManager
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.GlossomAdsEventTracker
import org.json.JSONObject

/**
 * Runs the task selected by [type] on [target].
 */
class DispatchRunnable(private val target: Any, private val type: Int) : Runnable {

    /**
     * Each type casts target to a different class, so a mismatched pair throws ClassCastException.
     * Any unlisted type, including negative values, reaches the last branch.
     */
    override fun run() {
        when (type) {
            // Only the visibility change matters; the value apply returns is discarded.
            0 -> {
                (target as CloseButtonView).apply { this.visibility = View.VISIBLE }
            }
            1 -> {
                val tracker = target as GlossomAdsEventTracker
                // Drains the tracker's G queue one entry at a time, and a null poll ends the whole
                // run through return. Any exception is swallowed and stops the drain, leaving
                // later entries queued. For example, JSONException is thrown when pramString is
                // missing and defaults to the empty string.
                try {
                    val queue = tracker.G
                    if (queue != null && queue.size() > 0) {
                        while (true) {
                            val entry = queue.poll() ?: return
                            val param = JSONObject(entry.optString("pramString", ""))
                            val paramString = param.toString()
                            if (!paramString.isBlank()) {
                                val id = param.optString("id", "")
                                // An entry without sdk_time_ms is sent as if logged now.
                                val sdkTime = param.optLong("sdk_time_ms", System.currentTimeMillis())
                                val logs = param.optJSONArray("application_log")
                                // An entry without an application_log array has already been
                                // polled, so it is dropped unsent.
                                if (logs != null) {
                                    CytazoApplicationLogSender.sendEvent(logs, id, sdkTime)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // At run time the cast checks only for Function0, because the Unit return type is
            // erased.
            2 -> {
                (target as () -> Unit).invoke()
            }
            3 -> {
                val owner = target as ProcessLifecycleOwner
                val registry = owner.f
                // The ON_STOP check reads c after this block may have set it. So when a and b are
                // both 0 in one run, ON_PAUSE reaches f before ON_STOP. If b is nonzero and c was
                // not already set, nothing is dispatched.
                if (owner.b == 0) {
                    owner.c = true
                    registry.f(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.a == 0 && owner.c) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
            }
            4 -> {
                val collector = target as DefaultAnalyticsCollector
                // One eventTime from v() feeds both arguments of F, so both see the same value.
                val eventTime = collector.v()
                collector.F(eventTime, 1028, androidx.constraintlayout.core.state.a_2(eventTime, 14))
                collector.f.d()
            }
            5 -> {
                (target as Consumer<WindowLayoutInfo>).let {
                    // The consumer receives a WindowLayoutInfo with an empty feature list.
                    val windowLayoutInfo = WindowLayoutInfo(emptyList())
                    it.accept(windowLayoutInfo)
                }
            }
            6 -> {
                (target as Function1<*, *>).let {
                    // The function object itself is passed to AFLogger.b; it is not invoked here.
                    AFLogger.b(it)
                }
            }
            7 -> {
                // Types 7 to 11, 14 and 15 pass target to a static method of its own class instead
                // of calling an instance method on it.
                WorkInitializer.b(target as WorkInitializer)
            }
            8 -> {
                BiddingBaseManager.c(target as BiddingBaseManager)
            }
            9 -> {
                ShowOperationState.a(target as ShowOperationState)
            }
            10 -> {
                BannerView.a(target as BannerView)
            }
            11 -> {
                ScarBannerContainer.a(target as ScarBannerContainer)
            }
            12 -> {
                (target as r).a()
            }
            13 -> {
                val source = target as BillingDataSource
                // source itself is the argument to startConnection, so it must be of the listener
                // type that method accepts.
                source.billingClient.startConnection(source)
            }
            14 -> {
                VideoViewWrapper.a(target as VideoViewWrapper)
            }
            15 -> {
                AdContainer.a(target as AdContainer)
            }
            16 -> {
                (target as com.elvovia.ad.internal.fullscreen.a_2).a()
            }
            17 -> {
                (target as c).a()
            }
            18 -> {
                o.a(target as WebView)
            }
            else -> {
                val manager = target as CytazoRTBTokenManager
                // g is read when the runnable runs, not when it was created, so a change to g
                // after posting is seen.
                manager.c(manager.g)
            }
        }
    }
}
