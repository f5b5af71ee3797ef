/*
 * Performs one of several deferred ad-network setup steps chosen by taskType; the meaning of
 * payload, owner, target and extra depends on that type and is cast inside each branch. Types 0 to
 * 3 build a CytazoJSTagView for a banner-style worker, save the INITIALIZING state before the
 * build and NOTHING after it, attach an init listener and mark the worker initialized. Types 4 to
 * 6 initialize and preload a light ad worker. Any other type fetches the WebView user agent,
 * stores it and hands it to a callback. A mismatched cast throws ClassCastException, and only
 * types 4 to 6 catch it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.webkit.WebSettings
import kotlin.jvm.internal.Ref

class SdkInitRunnable(
        @JvmField val taskType: Int,
        @JvmField val payload: Any?,
        @JvmField val owner: Any?,
        @JvmField val target: Any?,
        @JvmField val extra: Any?
) : Runnable {

    /**
     * Fixes taskType 3: owner is the worker, target is the Context used for sizing, extra is the
     * ad details, and payload holds the viewable definition.
     */
    constructor(owner: AdNetworkWorker_Banner, target: Context, extra: AdInfoDetail, payload: Ref.ObjectRef<*>)
            : this(3, payload, owner, target, extra)

    /**
     * Layout used by types 0 to 2: payload holds the ad details, target is the worker, extra is
     * the Activity and owner holds the viewable definition.
     */
    constructor(payload: Ref.ObjectRef<*>, target: NativeAdWorker, extra: Activity, owner: Ref.ObjectRef<*>, taskType: Int)
            : this(taskType, payload, owner, target, extra)

    override fun run() {
        when (taskType) {
            // Nothing runs when the ad details or the worker's mediator is null, and
            // mIsSdkInitialized is left unchanged.
            0 -> {
                (((payload as Ref.ObjectRef<*>).element as AdInfoDetail?)?.let { adInfo ->
                    (target as BannerWorker_Banner).let { worker ->
                        worker.mediator?.let { common ->
                            worker.mIsSdkInitialized = true

                            FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                            val cytazoJSTagView = CytazoJSTagView(extra as Activity, common, worker.viewHolder.width,
                                    worker.viewHolder.height, adInfo, (owner as Ref.ObjectRef<*>).element as ViewableDefinition?)
                            worker.jsTagView = cytazoJSTagView
                            // 在庫確認を行うフラグ
                            cytazoJSTagView.availabilityCheck = common.mGetInfo?.adInfo?.availabilityCheck == 0
                            // availabilityCheck above is true only when the info's
                            // availabilityCheck is 0; a missing mGetInfo or adInfo makes it false.
                            worker.jsTagView?.cytazoJSTagViewListener = BannerWorkerInitWorkerListener(worker)

                            FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey,  FileUtil.AdnwState.NOTHING)
                        }
                    }
                })
            }
            1 -> {
                (((payload as Ref.ObjectRef<*>).element as AdInfoDetail?)?.let { adInfo ->
                    (target as NativeAdWorker_Banner).let { worker ->
                        worker.mediator?.let { common ->
                            FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                            // Same setup as type 0 for a native worker, using
                            // NativeAdWorkerBannerInitWorkerListener.
                            worker.jsTagView = CytazoJSTagView(extra as Activity, common, worker.viewHolder.width,
                                    worker.viewHolder.height, adInfo, (owner as Ref.ObjectRef<*>).element as ViewableDefinition?)
                            // 在庫確認を行うフラグ
                            worker.jsTagView?.availabilityCheck = common.mGetInfo?.adInfo?.availabilityCheck == 0

                            worker.jsTagView?.cytazoJSTagViewListener = NativeAdWorkerBannerInitWorkerListener(worker)

                            FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey, FileUtil.AdnwState.NOTHING)

                            worker.mIsSdkInitialized = true
                        }
                    }
                })
            }
            2 -> {
                (((payload as Ref.ObjectRef<*>).element as AdInfoDetail?)?.let { adInfo ->
                    (target as RectangleWorker_Banner).let { worker ->
                        worker.mediator?.let { common ->
                            worker.mIsSdkInitialized = true

                            FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                            worker.jsTagView = CytazoJSTagView(extra as Activity, common, worker.viewHolder.width,
                                    worker.viewHolder.height, adInfo, (owner as Ref.ObjectRef<*>).element as ViewableDefinition?)
                            // 在庫確認を行うフラグ
                            worker.jsTagView?.availabilityCheck = common.mGetInfo?.adInfo?.availabilityCheck == 0

                            worker.jsTagView?.cytazoJSTagViewListener = RectangleWorkerBannerInitWorkerListener(worker)

                            FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey, FileUtil.AdnwState.NOTHING)
                        }
                    }
                })
            }
            3 -> {
                // Unlike types 0 to 2, there is no null check on the ad details here; extra is
                // cast to a non-null AdInfoDetail.
                val worker = owner as AdNetworkWorker_Banner
                val context = target as Context
                worker.mediator?.let { common ->
                    FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                    // The size is fixed at 300 by 250 dp, converted to pixels for the given
                    // context, rather than taken from a view holder. availabilityCheck is left
                    // unset.
                    val cytazoJSTagView = CytazoJSTagView(context, common,
                            Util.convertDpToPx(context, 300),
                            Util.convertDpToPx(context, 250),
                            extra as AdInfoDetail, (payload as Ref.ObjectRef<*>).element as ViewableDefinition?)
                    worker.jsTagView = cytazoJSTagView
                    cytazoJSTagView.cytazoJSTagViewListener = AdNetworkWorkerBannerInitWorkerListener(worker)

                    FileUtil.saveAdnwState(worker.adNetworkName, worker.adNetworkKey, FileUtil.AdnwState.NOTHING)
                    worker.mIsSdkInitialized = true
                }
            }
            4 -> {
                // Any exception from the casts, init or preload is caught and dropped, so a
                // failure leaves no log entry.
                try {
                    val lightAd = payload as AppOpenAdWorker
                    val appOpenAd = target as CytazoAppOpenAd
                    // The worker is initialized with the ad details in owner and with the app-open
                    // ad's info, id, user agent and logo.
                    lightAd.init(owner as AdInfoDetail, appOpenAd.getInfo, appOpenAd.appId, appOpenAd.userAgent, 27, appOpenAd.appLogoIcon)
                    // The listener is attached before preload, so it is in place when loading
                    // begins.
                    lightAd.workerListener = appOpenAd.workerListener
                    lightAd.preload()

                    LogUtil.i("cytazo", "作成した: $extra")
                } catch (e: Exception) {
                }
            }
            5 -> {
                try {
                    val lightAd = payload as LightAdWorker
                    val nativeAd = target as CytazoLightNativeAd
                    lightAd.init(owner as AdInfoDetail, nativeAd.mGetInfo,
                            nativeAd.appId, nativeAd.mUserAgent, nativeAd.adType,
                            nativeAd.width, nativeAd.height)
                    lightAd.addCustomEventsBundle = nativeAd.mAdCustomEvent

                    // A local load listener is created only when none exists, with nativeAd passed
                    // as both arguments. Later runs reuse it.
                    nativeAd.loadListener ?: run {
                        nativeAd.loadListener = CytazoLightNativeAdLocalLoadListener(nativeAd, nativeAd)
                    }
                    lightAd.nativeAdLoadListener = nativeAd.loadListener
                    lightAd.nativeAdPlayListener = nativeAd.playListener
                    lightAd.preload()

                    LogUtil.i("cytazo", "作成した: $extra")
                } catch (e: Exception) {
                }
            }
            6 -> {
                try {
                    val lightAd = payload as LightAdWorker
                    val rectangle = target as CytazoLightRectangle
                    lightAd.init(owner as AdInfoDetail, rectangle.mGetInfo,
                            rectangle.appId, rectangle.mUserAgent, rectangle.adType,
                            rectangle.width, rectangle.height)
                    lightAd.addCustomEventsBundle = rectangle.mAdCustomEvent

                    rectangle.loadListener ?: run {
                        // Same reuse rule as the native path: the rectangle keeps the first
                        // listener created here.
                        rectangle.loadListener = CytazoLightRectangleLocalLoadListener(rectangle, rectangle)
                    }
                    lightAd.rectangleLoadListener = rectangle.loadListener
                    lightAd.rectanglePlayListener = rectangle.playListener
                    lightAd.preload()

                    LogUtil.i("cytazo", "作成した: $extra")
                } catch (e: Exception) {
                }
            }
            else -> {
                // Payload is a shared string holder that receives the user agent. owner supplies
                // the context for the WebView lookup and target the context for preferences.
                @Suppress("UNCHECKED_CAST")
                val postUserAgent = payload as Ref.ObjectRef<String>
                val activity = owner as Context
                val context = target as Context
                @Suppress("UNCHECKED_CAST")
                val func = extra as ((String) -> Unit)?
                try {
                    // If the lookup throws, the holder keeps its earlier value, which is still
                    // saved and passed on below.
                    WebSettings.getDefaultUserAgent(activity).let {
                        postUserAgent.element = (it ?: "")
                    }
                } catch (ex: Exception) {
                }
                // Saved in the GlossomAdsLibrary preferences under key userAgent before the
                // optional callback receives the same value.
                GlossomAdsPreferencesUtil.setString(context, "GlossomAdsLibrary", "userAgent", postUserAgent.element)
                func?.invoke(postUserAgent.element)
            }
        }
    }
}
