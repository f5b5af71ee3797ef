/*
 * Drives Mintegral native advanced ads for the mediation layer: initWorker checks four ad network
 * parameters, starts the Mintegral SDK and builds one MBNativeAdvancedHandler whose listener turns
 * SDK callbacks into load, impression and click notifications. load must come after initWorker,
 * because every handler call is skipped while mbHandler is null. A successful load stores adInfo,
 * and isPrepared needs both adInfo and the handler's view group. Sizes passed to setup or
 * changeAdSize are shrunk to the largest box with a 1.28 width-to-height ratio and centred, and
 * destroy releases the handler and clears all three fields.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBMultiStateEnum
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.NativeAdvancedAdListener
import com.mbridge.msdk.out.SDKInitStatusListener

internal class NativeAdWorker_Mintegral(private val adNetworkKey: String) : NativeAdWorker() {

    /**
     * Created by initWorker and released in destroy; every use goes through a null check, so calls
     * made before init or after destroy do nothing.
     */
    private var mbHandler: MBNativeAdvancedHandler? = null
    /**
     * Kept so that a repeated initWorker reuses the same listener instead of building a new one.
     */
    private var nativeListener: NativeAdvancedAdListener? = null
    /**
     * Set only by a successful load and cleared in destroy; isPrepared needs it to be non-null.
     */
    private var adInfo: CytazoNativeAdInfo? = null

    /**
     * ネイティブ動画広告比率
     */
    private val nativeAdRatio = 1.28f

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Mintegral"

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, CytazoAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun setup(width: Int, height: Int) {
        updateAdLayout(width, height)
    }

    override fun initWorker() {
        LogUtil.d(TAG, "${getLogSimpleName()}: init")
        // Without a current activity the method returns without calling initFail and without
        // saving any state.
        val activity = CytazoSdk.getCurrentActivity() ?: return
        val appKey = mAdNetworkParams?.getString("app_key") ?: ""
        val appId = mAdNetworkParams?.getString("app_id") ?: ""
        // A missing parameter and a blank one are treated alike, because a missing one becomes an
        // empty string here.
        if (appKey.isBlank() || appId.isBlank()) {
            val adInitId = "${getLogSimpleName()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.d(TAG, adInitId)
            initFail(adInitId)
            return
        }
        val placementId = mAdNetworkParams?.getString("placement_id") ?: ""
        val unitId = mAdNetworkParams?.getString("unit_id") ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val adInitId = "${getLogSimpleName()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.d(TAG, adInitId)
            initFail(adInitId)
            return
        }

        // The state stays INITIALIZING until the end of this method, where it is reset to NOTHING.
        FileUtil.saveAdnwState(mContext, adNetworkKey, FileUtil.AdnwState.INITIALIZING)
        MBridgeSDKFactory.getMBridgeSDK().also { instance ->
            val map = instance.getMBConfigurationMap(appId, appKey)
            // With no configuration map the SDK is not initialised and mIsSdkInitialized is left
            // unchanged, but the handler below is still built.
            if (map != null) {
                AdNetworkSetting.setMintegral(activity, instance)
                instance.init(map, activity.applicationContext, object : SDKInitStatusListener {
                    override fun onInitSuccess() {
                        LogUtil.d(TAG, "${getLogSimpleName()}: SDKInitStatusListener.onInitSuccess")
                    }

                    override fun onInitFail(message: String?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: SDKInitStatusListener.onInitFail message: $message"
                        )
                    }
                })
                // Set as soon as init has been requested; the two callbacks above only log and do
                // not change it.
                mIsSdkInitialized = true
            }
        }

        MBNativeAdvancedHandler(activity, placementId, unitId).also { ins ->
            if (nativeListener == null)
                nativeListener = object : NativeAdvancedAdListener {
                    override fun onLoadSuccessed(ids: MBridgeIds?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: " +
                                    "NativeAdvancedAdListener.onLoadSuccessed " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}"
                        )
                        // When the SDK passes null ids nothing is stored or notified, so
                        // isPrepared stays false.
                        ids?.also {
                            adInfo = CytazoNativeAdInfo(
                                this@NativeAdWorker_Mintegral,
                                adNetworkKey,
                                ids.placementId
                            ).also { nativeAd ->
                                notifyLoadSuccess(nativeAd)
                            }
                        }
                    }

                    override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: " +
                                    "NativeAdvancedAdListener.onLoadFailed " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, " +
                                    "message: $message"
                        )
                        // The error code sent is always 0, because the callback gives only a
                        // message.
                        sendLoadFail(adNetworkKey, 0, message)
                        notifyLoadFail(AdNetworkError(adNetworkKey, null, message))
                    }

                    override fun onLogImpression(ids: MBridgeIds?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: " +
                                    "NativeAdvancedAdListener.onLogImpression " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}"
                        )
                        // The SDK's impression log is reported to the mediation layer as the start
                        // of the movie.
                        notifyMovieStart()
                    }

                    override fun onClick(ids: MBridgeIds?) {
                        LogUtil.d(
                            TAG, "${getLogSimpleName()}: NativeAdvancedAdListener.onClick " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}"
                        )
                        notifyClick()
                    }

                    override fun onLeaveApp(ids: MBridgeIds?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: " +
                                    "NativeAdvancedAdListener.onLeaveApp " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}"
                        )
                    }

                    override fun showFullScreen(ids: MBridgeIds?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: NativeAdvancedAdListener.showFullScreen " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}"
                        )
                    }

                    override fun closeFullScreen(ids: MBridgeIds?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: " +
                                    "NativeAdvancedAdListener.closeFullScreen " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}"
                        )
                    }

                    override fun onClose(ids: MBridgeIds?) {
                        LogUtil.d(
                            TAG,
                            "${getLogSimpleName()}: NativeAdvancedAdListener.onClose " +
                                    "placementId: ${ids?.placementId}, unitId: ${ids?.unitId}"
                        )
                    }
                }
            ins.setAdListener(nativeListener)
            val widthPx = Util.convertDpToPx(activity, 320)
            val heightPx = Util.convertDpToPx(activity, 180)
            // At a density of 1 the 320 by 180 area has a ratio of about 1.78, which is above
            // 1.28, so the view is sized 230 by 180 (180 times 1.28, truncated).
            val result = calculateAdSize(widthPx, heightPx)
            ins.setNativeViewSize(result[0], result[1])
            ins.setCloseButtonState(MBMultiStateEnum.negative)
            // 1 is the value play() uses when sound is disabled, so playback starts muted until
            // play() applies the user's sound option.
            ins.setPlayMuteState(1)
            ins.autoLoopPlay(3)
            mbHandler = ins
            mSdkVersion = "MAL_17.0.61"
            LogUtil.d(TAG, "${getLogSimpleName()}: >>>>>> sdk_version:$mSdkVersion")
        }
        // Reached both when the SDK was started and when the configuration map was null.
        FileUtil.saveAdnwState(mContext, adNetworkKey, FileUtil.AdnwState.NOTHING)
    }

    override fun isProvideTestMode(): Boolean = false

    override fun load() {
        // Nothing happens before initWorker or after destroy. Inside run, super.load() is the base
        // worker's load, while the bare load() binds to the handler, the innermost implicit
        // receiver, and starts the SDK request.
        mbHandler?.run {
            super.load()
            load()
        }
    }

    override fun isPrepared(): Boolean {
        // Needs both the SDK view group and the adInfo set in onLoadSuccessed.
        val status =
            mbHandler?.adViewGroup != null && adInfo != null
        LogUtil.d(TAG, "${getLogSimpleName()}: try isPrepared: $status")
        return status
    }

    override fun changeAdSize(width: Int, height: Int) {
        updateAdLayout(width, height)
    }

    override fun getNativeAdView(): View? = mbHandler?.adViewGroup

    override fun pause() {
        super.pause()
        mbHandler?.onPause()
    }

    override fun play() {
        super.play()
        // ENABLE maps to 2 and DISABLE to 1; any other sound status leaves the handler's current
        // mute state as it is.
        when (CytazoMovieOptions.getSoundStatus()) {
            CytazoSdk.Sound.ENABLE -> {
                mbHandler?.setPlayMuteState(2)
            }
            CytazoSdk.Sound.DISABLE -> {
                mbHandler?.setPlayMuteState(1)
            }
            else -> {}

        }
        mbHandler?.onResume()
        // レイアウトをセンタリング
        (nativeAdView?.layoutParams as? FrameLayout.LayoutParams)?.also { layoutParams ->
            layoutParams.gravity = Gravity.CENTER
            // Assigning the params back makes the view apply the changed gravity.
            nativeAdView?.layoutParams = layoutParams
        }
    }

    override fun resume() {
        super.resume()
        mbHandler?.onResume()
    }

    override fun destroy() {
        super.destroy()
        // After release the fields are cleared, so later load, play and pause calls do nothing and
        // isPrepared returns false.
        mbHandler?.release()
        mbHandler = null
        nativeListener = null
        adInfo = null
    }

    /**
     * Returns the largest width and height with a 1.28 ratio that fit in the given box. For
     * example, 300 by 300 has a ratio of 1.0, so the width stays 300 and the height becomes 300 /
     * 1.28, truncated to 234. A height of 0 yields 0 by 0.
     */
    private fun calculateAdSize(widthPx: Int, heightPx: Int) = IntArray(2).apply {
        val aspectRatio = widthPx.toFloat() / heightPx
        if (aspectRatio > nativeAdRatio) {
            // 比率より横長の場合は高さに合わせて幅を算出
            set(0, (widthPx / aspectRatio * nativeAdRatio).toInt())
            set(1, heightPx)
        } else {
            // それ以外は幅に合わせて高さを算出
            set(0, widthPx)
            set(1, (heightPx / nativeAdRatio * aspectRatio).toInt())
        }
    }

    /**
     * The new params replace any earlier size; when the handler or its view group does not exist
     * yet, nothing is applied and the size is not kept for later.
     */
    private fun updateAdLayout(width: Int, height: Int) {
        val layoutParamsNew = FrameLayout.LayoutParams(
            calculateAdSize(width, height)[0],
            calculateAdSize(width, height)[1]
        )
        layoutParamsNew.gravity = Gravity.CENTER
        mbHandler?.adViewGroup?.layoutParams = layoutParamsNew
    }


    companion object {
        private const val TAG = "cytazo"
    }
}
