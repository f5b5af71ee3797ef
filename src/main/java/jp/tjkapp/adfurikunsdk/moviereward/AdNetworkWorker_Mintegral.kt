/*
 * Adapts the Mintegral SDK to the AdNetworkWorker contract, serving either an interstitial or a
 * rewarded video depending on isInterstitial. initWorker reads the app and placement keys from
 * params, records the network state through FileUtil, starts the SDK, and builds one handler whose
 * listener forwards SDK events to the base class notifications. load, play and isPrepared act only
 * on that handler, so they do nothing or return false until initWorker has created it. For
 * rewarded video, the mIsPlaying flag set in play makes isPrepared return false, and destroy
 * clears the video cache and drops both handlers.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * The constructor key is kept as given and returned unchanged by getAdNetworkKey.
 */
internal class AdNetworkWorker_Mintegral(private val mAdNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set only by createInterstitial; stays null for rewarded workers.
     */
    private var mInterstitialMintegral: MBNewInterstitialHandler? = null
    /**
     * Set only by createReward; stays null for interstitial workers.
     */
    private var rewardVideoHandle: MBRewardVideoHandler? = null

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun getAdNetworkKey(): String {
        return mAdNetworkKey
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun initWorker() {
        val tag = workerTag()
        LogUtil.d("cytazo", "$tag: mintegral init")

        // Without an application context the method returns silently, with no notifyInitFail call
        // and no saved state.
        val context = CytazoSdk.getAppContext() ?: return

        // A missing key defaults to an empty string, so an absent value and a blank value both
        // reach the same failure branch.
        val appKey = params?.getString("app_key") ?: ""
        val appId = params?.getString("app_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val msg = "$tag: init is failed. app_key is empty or app_id is empty"
            LogUtil.d("cytazo", msg)
            notifyInitFail(msg)
            return
        }

        // Placement keys are checked only after both app credentials pass; on failure no SDK init
        // runs and no handler is created.
        val placementId = params?.getString("placement_id") ?: ""
        val unitId = params?.getString("unit_id") ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val msg = "$tag: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.d("cytazo", msg)
            notifyInitFail(msg)
            return
        }

        // INITIALIZING is saved before SDK init starts. Both listener callbacks and the null-map
        // branch later write NOTHING, so success and failure both end in the same state.
        FileUtil.saveAdnwState(callbackType, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The configuration map is built from appId and appKey. When it is null, SDK init is
        // skipped, but handler creation below still runs.
        val map: MutableMap<String, String>? = sdk.getMBConfigurationMap(appId, appKey)

        if (map != null) {
            AdNetworkSetting.setMintegral(context, sdk)
            sdk.init(map, context, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    FileUtil.saveAdnwState(callbackType, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("cytazo", "${workerTag()}: SDKInitStatusListener.onInitFail message: $message")
                }

                override fun onInitSuccess() {
                    FileUtil.saveAdnwState(callbackType, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("cytazo", "${workerTag()}: SDKInitStatusListener.onInitSuccess")
                }
            })

            // This flag is set as soon as init has been requested, before either
            // SDKInitStatusListener callback arrives.
            mIsSdkInitialized = true
        } else {
            FileUtil.saveAdnwState(callbackType, adNetworkKey, FileUtil.AdnwState.NOTHING)
        }

        // Only one of the two handlers is built. Which one depends on isInterstitial, whether or
        // not SDK init was started above.
        if (isInterstitial) {
            createInterstitial(context, placementId, unitId)
        } else {
            createReward(context, placementId, unitId)
        }

        // SDKのバージョンを設定しておく
        mSdkVersion = "MAL_17.0.61"
        LogUtil.d("cytazo", "$tag: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun isCheckParams(configParams: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(configParams, CytazoAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun isPrepared(): Boolean {
        // A null handler yields false. A rewarded handler also reports false while mIsPlaying is
        // true, even if the SDK says it is ready. The interstitial branch ignores mIsPlaying.
        val isPrepared = if (isInterstitial) {
            mInterstitialMintegral?.isReady ?: false
        } else {
            rewardVideoHandle?.let { it.isReady && !mIsPlaying } ?: false
        }

        LogUtil.d("cytazo", "${workerTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    /**
     * super.load() and the SDK load run only when the handler exists and is not yet ready, so
     * repeated calls while an ad is cached start no new load.
     */
    override fun load() {
        if (isInterstitial) {
            mInterstitialMintegral?.let { interstitialHandler ->
                if (!interstitialHandler.isReady) {
                    super.load()
                    interstitialHandler.load()
                }
            }
        } else {
            rewardVideoHandle?.let { rewardVideoHandler ->
                if (!rewardVideoHandler.isReady) {
                    super.load()
                    rewardVideoHandler.load()
                }
            }
        }
    }

    override fun play() {
        // super.play() runs first and unconditionally, even when the handler is null or not ready
        // and nothing is shown.
        super.play()
        if (isInterstitial) {
            mInterstitialMintegral?.let { interstitialHandler ->
                if (interstitialHandler.isReady) {
                    // 2: サウンドON, 1: ミュート
                    if (CytazoMovieOptions.getSoundStatus() == CytazoSdk.Sound.ENABLE) {
                        interstitialHandler.playVideoMute(2)
                    } else if (CytazoMovieOptions.getSoundStatus() == CytazoSdk.Sound.DISABLE) {
                        // If the sound status is neither ENABLE nor DISABLE, no mute mode is
                        // passed to the handler before show().
                        interstitialHandler.playVideoMute(1)
                    }

                    // Here mIsPlaying is set after the mute call, while the rewarded branch sets
                    // it before. Both set it before show().
                    mIsPlaying = true
                    interstitialHandler.show()
                }
            }
        } else {
            rewardVideoHandle?.let { rewardVideoHandler ->
                if (rewardVideoHandler.isReady) {
                    // From this point on, isPrepared returns false for this rewarded handler
                    // because it checks mIsPlaying.
                    mIsPlaying = true

                    // 2: サウンドON, 1: ミュート
                    if (CytazoMovieOptions.getSoundStatus() == CytazoSdk.Sound.ENABLE) {
                        rewardVideoHandler.playVideoMute(2)
                    } else if (CytazoMovieOptions.getSoundStatus() == CytazoSdk.Sound.DISABLE) {
                        rewardVideoHandler.playVideoMute(1)
                    }

                    rewardVideoHandler.show()
                }
            }
        }
    }

    /**
     * Base cleanup runs first. After both handlers are nulled, load and play do nothing and
     * isPrepared returns false.
     */
    override fun destroy() {
        super.destroy()

        rewardVideoHandle?.clearVideoCache()
        rewardVideoHandle = null

        mInterstitialMintegral?.clearVideoCache()
        mInterstitialMintegral = null
    }

    /**
     * Mintegralインタースティシャルを作成する.
     */
    private fun createInterstitial(context: Context, placementId: String, unitId: String) {
        // Inside the object expression, this refers to the listener, so the outer worker is
        // captured here for the notify calls.
        val mintegralWorker = this
        mInterstitialMintegral = MBNewInterstitialHandler(context, placementId, unitId)
        mInterstitialMintegral?.setInterstitialVideoListener(object : NewInterstitialListener {
            override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
                // A campaign load only logs. Readiness is reported later, from
                // onResourceLoadSuccess.
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onLoadCampaignSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            /**
             * 動画のCache完了時に呼び出されます。
             * 広告の準備完了（再生可能）を通知しています。
             */
            override fun onResourceLoadSuccess(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onResourceLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // This is the only interstitial path to notifyPrepareSuccess, so the worker counts
                // as prepared only once the video resources are cached.
                mintegralWorker.notifyPrepareSuccess()
            }

            override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
                LogUtil.d("cytazo",
                    "${workerTag()}: NewInterstitialListener.onResourceLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message"
                )

                // A load failure is reported twice, through sendLoadFail with code 0 and through
                // notifyError. A null SDK message becomes an empty string in both.
                mintegralWorker.sendLoadFail(adNetworkKey, 0, message ?: "", true)
                mintegralWorker.notifyError(AdNetworkError(adNetworkKey, null, message ?: ""))
            }

            /**
             * 広告表示時に呼び出されます。
             * 動画広告の再生開始を通知しています。
             */
            override fun onAdShow(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                mintegralWorker.onPlayStarted()
            }

            /**
             * 広告の表示失敗時に呼び出されます。
             * 動画広告の再生失敗を通知しています。
             */
            override fun onShowFail(ids: MBridgeIds?, message: String?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                // Show failures always map to code 0 and INTERNAL_ERROR, whatever the SDK message
                // says. The message is passed through, or an empty string if it is null.
                mintegralWorker.notifyFailedPlaying(0, message ?: "", 0, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
            }

            /**
             * 広告のクリック時に呼び出されます。
             */
            override fun onAdClicked(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            // 動画終了後のEndCard表示時に呼び出されます。
            override fun onEndcardShow(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            /**
             * 動画終了時に呼び出されます。
             * 動画広告の再生完了を通知しています。
             */
            override fun onVideoComplete(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // Completion is reported separately from closing. onAdClose below sends its own
                // notifications.
                mintegralWorker.notifyFinishPlaying()
            }

            /**
             * 広告を閉じた時に呼び出されます。
             * 広告を閉じたことを通知しています。
             */
            override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // notifyAdClose is called before onPlayClosed, so the close notification goes out
                // before the base class handles the end of playback.
                mintegralWorker.notifyAdClose()
                mintegralWorker.onPlayClosed()
            }

            // This callback only logs. All close handling for interstitials happens in onAdClose.
            override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.d("cytazo", "${workerTag()}: NewInterstitialListener.onAdCloseWithNIReward placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }
        })
    }


    /**
     * Mintegralリワード動画を作成する.
     */
    private fun createReward(context: Context, placementId: String, unitId: String) {
        // Captures the outer worker for the same reason as in createInterstitial.
        val mintegralWorker = this
        rewardVideoHandle = MBRewardVideoHandler(context, placementId, unitId)
        rewardVideoHandle?.setRewardVideoListener(object: RewardVideoListener {
            /**
             * 動画のCache完了時に呼び出されます。
             * 広告の準備完了（再生可能）を通知しています。
             */
            override fun onVideoLoadSuccess(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onVideoLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // The rewarded worker becomes prepared on video cache completion. The earlier
                // onLoadSuccess only logs.
                mintegralWorker.notifyPrepareSuccess()
            }

            override fun onLoadSuccess(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            /**
             * 広告表示時に呼び出されます。
             * 動画広告の再生開始を通知しています。
             */
            override fun onAdShow(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // Start of playback goes through onPlayStarted, the same as for interstitials.
                mintegralWorker.onPlayStarted()
            }

            /**
             * 広告の表示失敗時に呼び出されます。
             * 動画広告の再生失敗を通知しています。
             */
            override fun onShowFail(ids: MBridgeIds?, message: String?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                // Mapped the same way as interstitial show failures: code 0, INTERNAL_ERROR and
                // the message, or an empty string if it is null.
                mintegralWorker.notifyFailedPlaying(0, message ?: "", 0, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
            }

            /**
             * 広告のクリック時に呼び出されます。
             */
            override fun onVideoAdClicked(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onVideoAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            // 動画終了後のEndCard表示時に呼び出されます。
            override fun onEndcardShow(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            /**
             * 動画終了時に呼び出されます。
             * 動画広告の再生完了を通知しています。
             */
            override fun onVideoComplete(ids: MBridgeIds?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                mintegralWorker.notifyFinishPlaying()
            }

            /**
             * 広告を閉じた時に呼び出されます。
             * 広告を閉じたことを通知しています。
             */
            override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                mintegralWorker.notifyAdClose()
                // The same order as for interstitials: notifyAdClose first, then onPlayClosed.
                mintegralWorker.onPlayClosed()
            }

            /**
             * 動画のCache失敗時に呼び出されます。
             * 広告の準備失敗を通知しています。
             */
            override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) {
                LogUtil.d("cytazo", "${workerTag()}: RewardVideoListener.onVideoLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                // Rewarded cache failures are reported through both sendLoadFail and notifyError,
                // matching onResourceLoadFail for interstitials.
                mintegralWorker.sendLoadFail(adNetworkKey, 0, message ?: "", true)
                mintegralWorker.notifyError(AdNetworkError(adNetworkKey, null, message ?: ""))
            }
        })
    }
}
