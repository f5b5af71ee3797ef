/*
 * One object serves as the listener for a loaded native ad, for an earned reward and for a native
 * failure. Each callback casts target to a different worker type, so an instance must only be
 * registered for the role that matches its target's type, or the cast throws ClassCastException.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.amoad.AMoAdNativeFailureListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardItem

class AdNetworkListenerCallbacks constructor(val target: Any) :
    NativeAd.OnNativeAdLoadedListener,
    OnUserEarnedRewardListener,
    AMoAdNativeFailureListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val ad = target as AdMobNativeAd
        // The ad is stored on the worker first, so the worker holds it before its listener is told
        // of success.
        ad.nativeAd = nativeAd
        nativeAd.mediaContent?.let {
            it.videoController?.let { videoController ->
                if (videoController.hasVideoContent()) {
                    // 動画が有り
                    videoController.videoLifecycleCallbacks = ad.VideoCallbacks()
                }
            }
        }
        ad.listener?.onLoadSuccess(nativeAd, nativeAd.mediaContent?.hasVideoContent() ?: false)
    }

    override fun onFailure(sid: String?, tag: String?, view: View?) {
        val ad = target as NativeAdWorker_AmoAd
        LogUtil.d("cytazo", ad.logPrefix() + ": AMoAdNativeFailureListener.onFailure")
        ad.notifyLoadFail(AdNetworkError(ad.adNetworkKey))
    }

    override fun onUserEarnedReward(item: RewardItem) {
        val ad = target as AdNetworkWorker_AdMob
        LogUtil.d("cytazo", ad.logPrefix() + ": OnUserEarnedRewardListener.onUserEarnedReward")
        // Earning the reward is reported to the worker as playback having finished.
        ad.notifyFinishPlaying()
    }
}
