/*
 * Shows a splash ad through the handler of the worker held in the companion slot sAdWorker, which
 * must be set before the activity starts. onCreate reports a play failure and finishes if the
 * handler says it is not ready; otherwise it attaches playListener to the handler and shows the ad
 * in a full-screen FrameLayout. The listener forwards success, failure and dismissal to the
 * worker. Failure and dismissal end through destroyAd, which runs only once, detaches the
 * listener, clears the shared slot and finishes. The back key does not close the ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout

import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

class CytazoAppOpenAdActivity : Activity() {
    companion object {
        /**
         * One slot shared by the launcher and this activity, so only one worker can be attached at
         * a time; destroyAd sets it back to null.
         */
        internal var sAdWorker: AppOpenAdWorker_Mintegral? = null
    }

    /**
     * Set by destroyAd so teardown runs once even if several callbacks end the ad, and so
     * onDestroy skips detaching work that was already done.
     */
    private var destroyed:Boolean = false
    private lateinit var frameLayout: FrameLayout

    fun destroyAd() {
        if (!destroyed) {
            destroyed = true

            sAdWorker?.getMbSplashHandler()?.setSplashShowListener(null)
            sAdWorker = null
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null worker or handler makes this expression null rather than false, so this branch
        // runs only when the handler reports isReady as false.
        if (sAdWorker?.getMbSplashHandler()?.isReady == false) {
            sAdWorker?.notifyPlayFail(errorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
            finish()
            return
        }

        frameLayout = FrameLayout(this)
        setContentView(frameLayout)

        // The listener is attached before show so that callbacks fired during show are received.
        sAdWorker?.getMbSplashHandler()?.setSplashShowListener(playListener)
        sAdWorker?.getMbSplashHandler()?.show(frameLayout)
    }

    override fun onDestroy() {
        // After destroyAd the slot is already null, so this detach is needed only when the
        // activity is destroyed without passing through destroyAd.
        if (!destroyed) {
            sAdWorker?.getMbSplashHandler()?.setSplashShowListener(null)
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false without calling super keeps the framework from treating the key as a
        // back press, so the ad cannot be dismissed with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private val playListener : MBSplashShowListener = object: MBSplashShowListener {
        override fun onShowSuccessed(mBridgeIds: MBridgeIds) {
            LogUtil.d("cytazo", "CytazoAppOpenAdActivity: MBSplashShowListener.onShowSuccessed")
            sAdWorker?.notifyPlaySuccess()
        }

        // Failure and dismiss both end through destroyAd(), which also detaches this listener and
        // clears the slot.
        override fun onShowFailed(mBridgeIds: MBridgeIds?, errorMessage: String) {
            LogUtil.d("cytazo", "CytazoAppOpenAdActivity: MBSplashShowListener.onShowFailed")
            // The worker is notified before destroyAd, because destroyAd sets sAdWorker to null
            // and later calls would do nothing.
            sAdWorker?.notifyPlayFail(message = errorMessage, errorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
            destroyAd()
        }

        override fun onZoomOutPlayStart(mBridgeIds: MBridgeIds) {
            LogUtil.d("cytazo", "CytazoAppOpenAdActivity: MBSplashShowListener.onZoomOutPlayStart")
        }

        override fun onZoomOutPlayFinish(mBridgeIds: MBridgeIds) {
            LogUtil.d("cytazo", "CytazoAppOpenAdActivity: MBSplashShowListener.onZoomOutPlayFinish")
        }

        override fun onDismiss(mBridgeIds: MBridgeIds,  dismissType : Int) {
            LogUtil.d("cytazo", "CytazoAppOpenAdActivity: MBSplashShowListener.onDismiss")
            // Same order as in onShowFailed: the close is reported while sAdWorker is still set.
            sAdWorker?.onAdClose()
            destroyAd()
        }

        override fun onAdTick(mBridgeIds: MBridgeIds, time : Long) {
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            LogUtil.d("cytazo", "CytazoAppOpenAdActivity: MBSplashShowListener.onAdClicked")
        }
    }
}
