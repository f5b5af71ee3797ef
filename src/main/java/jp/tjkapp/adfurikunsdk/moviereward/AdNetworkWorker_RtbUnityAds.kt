/*
 * Connects the Unity Ads SDK to the RTB worker base for bid-based rewarded video. initWorker reads
 * game_id and placement_id from rtbContent and initializes the SDK once. loadAd sends the bid
 * markup under a fresh object id. isPrepared checks the resulting state, and play shows the ad
 * under that same object id, passing SDK callbacks on to the base lifecycle methods. The calls
 * must run in the order initWorker, loadAd, play: placementId is set only by initWorker, and
 * objectId and loaded are set only by loading.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions

import java.util.UUID

open class AdNetworkWorker_RtbUnityAds(adNetworkKey: String) : AdNetworkWorker_RtbBase(adNetworkKey) {

    /**
     * Kept from the constructor argument so getAdNetworkKey can return it.
     */
    private val mAdNetworkKey: String = adNetworkKey

    override fun getAdNetworkKey(): String = mAdNetworkKey

    override fun getAdNetworkName(): String = "UnityAds"

    private var loadListener: IUnityAdsLoadListener? = null
    private var showListener: IUnityAdsShowListener? = null

    /**
     * Replaced with a new random UUID on each loadAd and sent again in the show options, so a show
     * refers to the latest load.
     */
    private var objectId: String = ""
    private var loaded: Boolean = false
    private var placementId: String? = null
    /**
     * Set only while a show is active and cleared on completion or failure, so show callbacks that
     * arrive after that are ignored.
     */
    private var playingPlacementId: String? = null

    override fun initWorker() {
        super.initWorker()

        LogUtil.d("cytazo", "${logTag()}: init")
        // If there is no app context, initialization stops without calling initFailed.
        val context = CytazoSdk.getAppContext() ?: return
        val adValues = rtbContent?.adValues
        val gameId = adValues?.get("game_id")

        if (gameId == null) {
            val eMsg = "${logTag()}: init is failed. game_id is empty"
            LogUtil.e("cytazo", eMsg)
            initFailed(eMsg)
            return
        }
        placementId = rtbContent?.adValues?.get("placement_id")
        // The comparison with false is true both when placement_id is missing (null) and when it
        // is blank, so either case fails init.
        if (placementId?.isBlank() != false) {
            val eMsg = "${logTag()}: init is failed. placement_id is empty"
            LogUtil.e("cytazo", eMsg)
            initFailed(eMsg)
            return
        }

        // The INITIALIZING state is set back to NOTHING in both SDK callbacks and in the
        // already-initialized branch.
        FileUtil.saveAdnwState(adnwContext, getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

        AdNetworkSetting.setUnityAds(context, mIsTestMode)

        // The SDK is initialized only once per process; a later worker reuses it and is marked
        // initialized at once.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(context, gameId, mIsTestMode,
                object : IUnityAdsInitializationListener {
                    override fun onInitializationComplete() {
                        mIsSdkInitialized = true
                        FileUtil.saveAdnwState(adnwContext, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                        LogUtil.d("cytazo", "${logTag()}: IUnityAdsInitializationListener.onInitializationComplete")
                    }

                    // mIsSdkInitialized stays false here, so isInitialized keeps returning false.
                    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
                        FileUtil.saveAdnwState(adnwContext, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                        LogUtil.d("cytazo", "${logTag()}: IUnityAdsInitializationListener.onInitializationFailed")
                    }
                }
            )
        } else {
            mIsSdkInitialized = true
            FileUtil.saveAdnwState(adnwContext, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
        }

        mSdkVersion = UnityAds.getVersion()
        LogUtil.d("cytazo", "${logTag()}: >>>>>> sdk_version:$mSdkVersion")
    }

    /**
     * パラメータが有効か
     * @param args Bundle
     */
    override fun isCheckParams(args: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(args, CytazoAdNetwork.AdNetwork.RTB_UNITY_ADS)
    }

    /**
     * 広告準備が完了しているか
     * @return true 広告準備完了
     */
    override fun isPrepared(): Boolean {
        if (isAdExpired()) {
            LogUtil.d("cytazo", "${logTag()}: try isPrepared: ad is expired")
            return false
        }
        if (alreadyPlayed) {
            LogUtil.d("cytazo", "${logTag()}: try isPrepared: ad is already played")
            return false
        }

        val initialized = UnityAds.isInitialized()
        // Elvis binds tighter than &&, so a null placementId counts as false. Then SDK
        // initialization, a finished load and not playing are all required.
        val ret = placementId?.isNotBlank() ?: false && initialized && loaded && !mIsPlaying
        LogUtil.d("cytazo", "${logTag()}: try isPrepared: $ret")

        return ret
    }

    /**
     * テストモードを提供するアドネットワークか
     * @return true テストモードを提供しているアドネットワーク
     */
    override fun isProvideTestMode(): Boolean = true

    /**
     * 広告の初期化が完了しているか
     * @return true 広告初期化完了
     */
    final override fun isInitialized(): Boolean {
        // Needs both the worker's own flag, set in an initialization callback or branch, and the
        // SDK's global state.
        return mIsSdkInitialized && UnityAds.isInitialized()
    }

    /**
     * 動画再生
     */
    override fun play() {
        // The field is copied into a local so the null/blank check and the show call use the same
        // value.
        super.play()
        val pId = placementId

        if (pId.isNullOrBlank()) {
            LogUtil.d("cytazo", "${logTag()} : play error:placement_id is null")

            failedPlaying()
            return
        }

        // With no current activity, play returns before any state changes.
        val activity = CytazoSdk.getCurrentActivity() ?: return
        mIsPlaying = true
        // Clearing loaded before showing makes isPrepared false until a new load finishes, so one
        // load cannot be shown twice.
        loaded = false
        playingPlacementId = pId

        val showOption = UnityAdsShowOptions()
        showOption.setObjectId(objectId)

        // The listener is created on the first play and reused afterwards. Each callback is
        // filtered by placement id because the listener may outlive a single show.
        showListener = showListener ?: object : IUnityAdsShowListener {
            override fun onUnityAdsShowClick(placementId: String?) {
                if (placementId?.isNullOrBlank() != false) return
                val pId = this@AdNetworkWorker_RtbUnityAds.placementId ?: return
                // Events are ignored unless they match both the configured placement and the one
                // now playing. For example, once completion has cleared playingPlacementId, a late
                // click is dropped.
                if (pId != placementId || playingPlacementId != placementId) return
                LogUtil.d("cytazo", "${logTag()}: IUnityAdsShowListener.onUnityAdsShowClick placementId: $placementId")
            }

            override fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState?) {
                if (placementId?.isNullOrBlank() != false) return
                val pId = this@AdNetworkWorker_RtbUnityAds.placementId ?: return
                if (pId != placementId || playingPlacementId != placementId) return
                LogUtil.d("cytazo", "${logTag()}: IUnityAdsShowListener.onUnityAdsShowComplete placementId: $placementId, state: ${state?.name}")

                // Only a COMPLETED state triggers finishPlaying. Any other completion state, such
                // as a skip, still reaches adClose.
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    finishPlaying()
                }
                adClose()
                playingPlacementId = null
            }

            override fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?) {
                if (placementId?.isNullOrBlank() != false) return
                val pId = this@AdNetworkWorker_RtbUnityAds.placementId ?: return
                if (pId != placementId || playingPlacementId != placementId) return
                LogUtil.d("cytazo", "${logTag()}: IUnityAdsShowListener.onUnityAdsShowFailure placementId: $placementId, errorCode:${error?.ordinal}, errorMessage: $message")

                // A missing error is reported as code -1.
                failedPlaying(error?.ordinal ?: -1, message ?: "")
                playingPlacementId = null
            }

            override fun onUnityAdsShowStart(placementId: String?) {
                if (placementId?.isNullOrBlank() != false) return
                val pId = this@AdNetworkWorker_RtbUnityAds.placementId ?: return
                if (pId != placementId || playingPlacementId != placementId) return
                LogUtil.d("cytazo", "${logTag()}: IUnityAdsShowListener.onUnityAdsShowStart placementId: $placementId")

                startPlaying()
            }
        }

        UnityAds.show(activity, pId, showOption, showListener)
    }

    /**
     * 広告取得
     */
    final override fun loadAd() {
        val loadOption = UnityAdsLoadOptions()
        val adm: String = rtbContent?.adValues?.get("adm") ?: ""
        // The bid response markup from rtbContent is sent to the SDK as the ad markup.
        loadOption.setAdMarkup(adm)
        objectId = UUID.randomUUID().toString()
        loadOption.setObjectId(objectId)

        // If initWorker did not set placementId, no load is started and no load callback ever
        // fires.
        placementId?.let { pId ->
            loadListener = loadListener ?: object : IUnityAdsLoadListener {
                override fun onUnityAdsAdLoaded(placementId: String?) {
                    if (placementId?.isNullOrBlank() != false) return
                    // Loads for any other placement are ignored. Setting loaded lets isPrepared
                    // succeed.
                    if (this@AdNetworkWorker_RtbUnityAds.placementId != placementId) return
                    LogUtil.d("cytazo", "${logTag()}: IUnityAdsLoadListener.onUnityAdsAdLoaded placementId: $placementId")
                    loaded = true
                    notifyLoadFinished(false)
                }

                override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {
                    if (placementId?.isNullOrBlank() != false) return
                    if (this@AdNetworkWorker_RtbUnityAds.placementId != placementId) return
                    LogUtil.d("cytazo", "${logTag()}: IUnityAdsLoadListener.onUnityAdsFailedToLoad placementId: $placementId, errorCode: ${error?.ordinal}, errorMessage: $message")
                    loaded = false
                    // A missing error is reported as code 0, both here and in the AdNetworkError
                    // below.
                    notifyLoadFailed(getAdNetworkKey(), error?.ordinal ?: 0, message ?: "", true)
                    notifyAdNetworkError(
                        AdNetworkError(
                            getAdNetworkKey(),
                            error?.ordinal ?: 0,
                            message ?: ""
                        )
                    )
                }
            }

            UnityAds.load(pId, loadOption, loadListener)
        }
    }
}
