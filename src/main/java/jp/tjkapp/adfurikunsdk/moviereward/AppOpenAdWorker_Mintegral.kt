/*
 * Sets up the Mintegral SDK and a splash handler for app-open ads, loads ads through that handler,
 * and hands playback to CytazoAppOpenAdActivity. initWorker checks four extras, records the
 * INITIALIZING state, starts the SDK, and builds the handler with a load listener whose callbacks
 * report the load result to the base worker. preload and isPrepared act only when a handler
 * exists, so they do nothing if init returned early or got no configuration map. play sets this
 * worker in a static field on the activity before starting it; the activity can reach the handler
 * through the accessor pair and ends playback through onAdClose.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

/**
 * App-open worker backed by Mintegral's MBSplashHandler. Playback runs inside
 * CytazoAppOpenAdActivity, which gets this worker through a static field.
 */
internal class AppOpenAdWorker_Mintegral(private val adNetworkKey: String) : AppOpenAdWorker() {
    /**
     * Set only at the end of the successful init path or through setMbSplashHandler; while null,
     * preload does nothing and isPrepared returns false.
     */
    private var splashHandler: MBSplashHandler? = null
    /**
     * Created at most once per worker and reused; cleared only in destroy.
     */
    private var loadListener: MBSplashLoadListener? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Mintegral"

    override fun isProvideTestMode(): Boolean = false

    override fun isCheckParams(bundle: Bundle?): Boolean =
        AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.MINTEGRAL)

    override fun initWorker() {
        LogUtil.d("cytazo", "${logPrefix()}: init")

        // With no app context, nothing is validated, no state is saved and no error is sent.
        CytazoSdk.getAppContext()?.let { application ->
            val appKey: String = extras?.getString("app_key") ?: ""
            val appId: String = extras?.getString("app_id") ?: ""
            // Missing keys default to "", so isBlank treats missing and whitespace-only values
            // alike; returning here leaves splashHandler null and saves no state.
            if (appKey.isBlank() || appId.isBlank()) {
                val msg = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.d("cytazo", msg)
                CytazoEventTracker.sendSevereError(info = mGetInfo, errMsg = msg)
                return
            }
            val placementId: String = extras?.getString("placement_id") ?: ""
            val unitId: String = extras?.getString("unit_id") ?: ""
            if (placementId.isBlank() || unitId.isBlank()) {
                val msg = "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
                LogUtil.d("cytazo", msg)
                CytazoEventTracker.sendSevereError(info = mGetInfo, errMsg = msg)
                return
            }

            // Every path after this line resets the state to NOTHING: both init callbacks and the
            // null-map branch.
            FileUtil.saveAdnwState(mWorkerTag, adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            val map = sdk.getMBConfigurationMap(appId, appKey)
            // With a null map the SDK is not initialized and no handler is built, but mSdkVersion
            // is still set below.
            if (map != null) {
                AdNetworkSetting.setMintegral(application, sdk)
                sdk.init(map, application, object : SDKInitStatusListener {
                    override fun onInitSuccess() {
                        FileUtil.saveAdnwState(mWorkerTag, adNetworkKey, FileUtil.AdnwState.NOTHING)
                        LogUtil.d("cytazo", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                    }

                    override fun onInitFail(msg: String?) {
                        FileUtil.saveAdnwState(mWorkerTag, adNetworkKey, FileUtil.AdnwState.NOTHING)
                        LogUtil.d("cytazo", "${logPrefix()}: SDKInitStatusListener.onInitFail message: $msg")
                    }
                })

                // Set right after init is called, before either onInitSuccess or onInitFail has
                // run.
                mIsSdkInitialized = true

                // アプリ起動広告
                val splashHandler = MBSplashHandler(placementId, unitId)
                splashHandler.setOrientation(Configuration.ORIENTATION_PORTRAIT)
                // If initWorker runs again, the existing listener is attached to the new handler.
                if (loadListener == null) {
                    loadListener = object : MBSplashLoadListener {
                        override fun onLoadSuccessed(id: MBridgeIds?, type: Int) {
                            LogUtil.d("cytazo", "${logPrefix()}: MBSplashLoadListener.onLoadSuccessed")

                            // onLoadSuccessed and onLoadFailed are the only paths that pass a load
                            // result to the base worker; isSupportZoomOut only logs.
                            notifyLoadSuccess()
                        }

                        override fun onLoadFailed(id: MBridgeIds?, msg: String?, code: Int) {
                            LogUtil.d("cytazo", "${logPrefix()}: MBSplashLoadListener.onLoadFailed code: $code, message: $msg")

                            notifyLoadError(code, msg)
                        }

                        override fun isSupportZoomOut(id: MBridgeIds?, supported: Boolean) {
                            LogUtil.d("cytazo", "${logPrefix()}: MBSplashLoadListener.isSupportZoomOut")
                        }
                    }
                }
                splashHandler.setSplashLoadListener(loadListener)
                // Any exception while setting the logo is swallowed, so the handler is still
                // stored below, without a logo.
                try {
                    // アプリロゴの設定
                    mAppLogoIcon?.toInt()?.let { res ->
                        val drawable = ContextCompat.getDrawable(application, res)
                        var width = drawable?.intrinsicWidth ?: 0
                        var height = drawable?.intrinsicHeight ?: 0
                        // If the drawable is missing or reports no intrinsic size, the logo
                        // becomes a square whose sides are Util.convertDpToPx for 48.
                        if (width <= 0 || height <= 0) {
                            width = Util.convertDpToPx(application, 48)
                            height = width
                        }
                        val imageView = ImageView(application)
                        imageView.setImageResource(res)
                        splashHandler.setLogoView(imageView, width, height)
                    }
                } catch (e: Exception) {
                    // ロゴの設定に失敗した場合は無視する
                }
                // Stored only after the listener and the logo have been applied, so preload never
                // sees a handler without its listener.
                this.splashHandler = splashHandler
            } else {
                FileUtil.saveAdnwState(mWorkerTag, adNetworkKey, FileUtil.AdnwState.NOTHING)
            }

            mSdkVersion = "MAL_17.0.61"
            LogUtil.d("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        }
    }

    override fun preload() {
        // アプリ起動広告
        splashHandler?.let { splashHandler ->
            super.preload()
            splashHandler.preLoad()
        }
    }

    override fun isPrepared(): Boolean {
        var result = false
        splashHandler?.let { splashHandler ->
            result = splashHandler.isReady
        }
        LogUtil.d("cytazo", "${logPrefix()}: try isPrepared: $result")
        return result
    }

    /**
     * Called from the playback side when the ad closes. onPlayEnded is skipped after a failed
     * play, but notifyAdClose is always sent.
     */
    fun onAdClose() {
        // アプリ起動広告の再生が失敗した場合は再生完了を通知しない
        if (!mIsFailedPlaying) {
            onPlayEnded()
        }
        notifyAdClose()
    }

    // アプリ起動広告の再生開始
    override fun play() {
        // super.play runs even with no current activity; in that case the flags stay unchanged and
        // no activity starts.
        super.play()
        CytazoSdk.getCurrentActivity()?.let { activity ->
            mIsFailedPlaying = false
            mIsPlaying = true
            // Must be set before startActivity so the new activity can find this worker.
            CytazoAppOpenAdActivity.sAdWorker = this
            activity.startActivity(Intent(activity, CytazoAppOpenAdActivity::class.java))
        }
    }

    override fun destroy() {
        super.destroy()
        // After destroy both fields are null, so initWorker must run again before preload can load
        // anything.
        splashHandler?.let { splashHandler ->
            splashHandler.onDestroy()
        }
        splashHandler = null
        loadListener = null
    }

    internal fun getMbSplashHandler(): MBSplashHandler? = splashHandler
    internal fun setMbSplashHandler(splashHandler: MBSplashHandler?) {
        this.splashHandler = splashHandler
    }
}
