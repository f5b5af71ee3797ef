/*
 * Adapts nend video ads to the worker lifecycle, creating either an interstitial or a rewarded
 * video object at init, depending on isInterstitial and the api_key and adspot_id params. A
 * NendAdListener forwards load, show, close and failure events to the base notify methods.
 * videoType, captured on load, decides how completion is detected: rewarded videos complete on
 * onRewarded, interstitial NORMAL videos on the playing-state onCompleted, and interstitial
 * PLAYABLE videos on close. preload loads the video only if init created it. play applies the mute
 * setting and shows the video on the current activity, and destroy releases it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import net.nend.android.NendAdInterstitialVideo
import net.nend.android.NendAdRewardItem
import net.nend.android.NendAdRewardedActionListener
import net.nend.android.NendAdRewardedVideo
import net.nend.android.NendAdVideo
import net.nend.android.NendAdVideoActionListener
import net.nend.android.NendAdVideoPlayingStateListener
import net.nend.android.NendAdVideoType

open internal class AdNetworkWorker_Nend(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Null until initWorker succeeds. While it is null, preload and play do nothing beyond their
     * guards, and isPrepared returns false.
     */
    private var video: NendAdVideo? = null
    /**
     * Written only in onLoaded, so it keeps the previous load's value, or null, if reading the
     * type throws.
     */
    private var videoType: NendAdVideoType? = null
    private var playingStateListener: NendAdVideoPlayingStateListener? = null
        get(){
             // The custom getter creates the listener once and stores it in the backing field, so
             // after the first read the getter never returns null.
             if (field == null){
                 field = object : NendAdVideoPlayingStateListener {
                     override fun onCompleted(nendAdVideo: NendAdVideo) {
                         LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoPlayingStateListener onCompleted")
                         // Rewarded videos get completion from onRewarded, so completion is
                         // reported here only for interstitials. This listener is attached in play
                         // only for NORMAL videos.
                         if (isInterstitial()){
                             notifyPlayComplete()
                         }
                     }
                     override fun onStarted(nendAdVideo: NendAdVideo) {
                         LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoPlayingStateListener onStarted")

                     }
                     override fun onStopped(nendAdVideo: NendAdVideo) {
                         LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoPlayingStateListener onStopped")

                     }
                 }
             }
            return field
        }

    /**
     * Implements both the video and the rewarded action interfaces, so one class serves
     * interstitial and rewarded videos. Only rewarded videos deliver onRewarded.
     */
    private inner class NendAdListener : NendAdVideoActionListener, NendAdRewardedActionListener {
        override fun onAdClicked(adVideo: NendAdVideo) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoListener onAdClicked")
        }

        override fun onClosed(adVideo: NendAdVideo) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoListener onClosed")
            // PLAYABLE型の場合は閉じた時点で再生完了を通知する
            if (isInterstitial() && NendAdVideoType.PLAYABLE == videoType) {
                notifyPlayComplete()
            }
            notifyAdClose()
            afterAdClose()
        }

        override fun onFailedToLoad(adVideo: NendAdVideo, errCode: Int) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoListener onFailedToLoad")
            sendLoadFail(getAdNetworkKey(), errCode, null, true)
            notifyLoadFail(AdNetworkError(getAdNetworkKey(), errCode))
        }

        override fun onFailedToPlay(adVideo: NendAdVideo) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoListener onFailedToPlay")
            // A play failure runs afterAdClose without notifyAdClose, so no close is reported for
            // a video that never played.
            notifyFailedPlaying()
            afterAdClose()
        }

        override fun onInformationClicked(adVideo: NendAdVideo) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoListener InformationClicked")

        }

        override fun onLoaded(adVideo: NendAdVideo) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoListener onLoaded")
            try{
                // If reading the type throws, the load is still reported as a success, and
                // videoType keeps its old value.
                videoType = adVideo.type
            }catch (e : Exception){ }
            notifyPrepareSuccess()
        }

        override fun onRewarded(adVideo: NendAdVideo, rewardItem: NendAdRewardItem) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdRewardedListener onRewarded")
            // Completion for rewarded videos comes only from this reward callback, not from
            // onClosed or the playing-state listener.
            notifyPlayComplete()
        }

        override fun onShown(adVideo: NendAdVideo) {
            LogUtil.detail("cytazo", "${logPrefix()}: NendAdVideoListener onShown")
            notifyStartPlaying()
        }
    }

    override fun destroy() {
        super.destroy()
        video?.releaseAd()
        video = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${logPrefix()}: init")
        // Without an app context nothing runs, and no init failure is reported.
        CytazoSdk.getAppContext()?.let { context ->
            val apiKey = adParams()?.getString("api_key")
            val spotID = adParams()?.getString("adspot_id")

            // Both values must be present. If either is blank, video stays null and later preloads
            // do nothing.
            if (apiKey.isNullOrBlank() || spotID.isNullOrBlank()) {
                "${logPrefix()}: init is failed. api_key or spot_id is empty".let { errMsg ->
                    LogUtil.debug("cytazo", errMsg)
                    notifyInitFailed(errMsg)
                }
            } else {
                if (isInterstitial()) {
                    // adspot_id is passed through toInt, so it must be a decimal integer string,
                    // for example "12345".
                    video = NendAdInterstitialVideo(context, spotID.toInt(), apiKey)
                    video?.setActionListener(NendAdListener())
                } else {
                    video = NendAdRewardedVideo(context, spotID.toInt(), apiKey)
                    video?.setActionListener(NendAdListener())
                }
                // Set on whichever video type was created.
                video?.setMediationName("cytazo")
            }
        }
    }

    override fun isCheckParams(cytazoMovieInfo: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(cytazoMovieInfo, CytazoAdNetwork.AdNetwork.NEND)
    }

    override fun isPrepared(): Boolean {
        // The elvis operator binds tighter than &&, so this reads (isLoaded or false) &&
        // !mIsPlaying. A loaded video that is playing reports false.
        val isPrepared = video?.isLoaded ?: false && !mIsPlaying
        LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()

        // Without a current activity or a video, only super.play runs, and mIsPlaying is left
        // unchanged.
        CytazoSdk.getCurrentActivity()?.let { activity ->
            video?.let{ ad ->
                when (CytazoMovieOptions.soundStatus) {
                    CytazoSdk.Sound.ENABLE -> {
                        (ad as? NendAdInterstitialVideo)?.setMuteStartPlaying(false)
                    }
                    CytazoSdk.Sound.DISABLE -> {
                        (ad as? NendAdInterstitialVideo)?.setMuteStartPlaying(true)
                    }
                    else -> {}
                }
                // Only NORMAL videos get the playing-state listener, so interstitial PLAYABLE
                // videos rely on onClosed for completion.
                if(NendAdVideoType.NORMAL == videoType){
                    ad.playingState().setPlayingStateListener(playingStateListener)
                }
                mIsPlaying = true
                ad.showAd(activity)
            }
        }
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("cytazo", "${logPrefix()} : preload() already loading. skip")
            return
        }

        // Loads only when init created a video and it is not already loaded. super.preload is
        // called only in that case, so an already loaded video triggers no new request.
        video?.let {
            if (!it.isLoaded) {
                super.preload()
                it.loadAd()
            }
        }
    }

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    companion object
}
