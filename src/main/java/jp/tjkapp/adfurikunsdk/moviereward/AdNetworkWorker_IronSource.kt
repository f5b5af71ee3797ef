/*
 * Adapts the IronSource demand-only SDK to the AdNetworkWorker lifecycle for rewarded video and
 * interstitial ads, each worker bound to one instance id read from its params. initWorker must run
 * first: it starts the SDK with the app key and stores the instance id that loadAd, isPrepared and
 * play pass to the SDK and that destroy uses as a map key. The SDK listener is set through one
 * setter per format, so loadAd registers a per-worker listener in a shared companion map keyed by
 * instance id and installs one dispatcher that routes each callback to the matching entry. The
 * nested listener classes turn SDK callbacks into the worker's notify calls, and destroy drops the
 * worker's map entry.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import java.util.Collections
import java.util.HashMap

internal open class AdNetworkWorker_IronSource : AdNetworkWorker {
  /**
   * Created lazily on the first loadAd or play and reused afterwards, so the same object is
   * registered in the map and handed to the SDK.
   */
  private var rewardListener: ISDemandOnlyRewardedVideoListener? = null
  private var interstitialListener: ISDemandOnlyInterstitialListener? = null
  /**
   * Stays empty until initWorker reads "instance_id"; a worker whose params lack it keeps the
   * empty id, which setRewardListener and setInterstitialListener reject as blank.
   */
  private var instanceId: String = ""
  private val adNetworkKey : String
  constructor(adNetworkKey: String): super() {
    this.adNetworkKey  = adNetworkKey
  }

  /**
   * Shared by every worker, so routing state spans all IronSource instance ids in the process.
   */
  companion object {
  /**
   * Built once on first registration and reused; it holds no worker state itself and only looks up
   * the map on each callback.
   */
  private var defaultRewardListener: ISDemandOnlyRewardedVideoListener? = null
  private var defaultInterstitialListener: ISDemandOnlyInterstitialListener? = null

  /**
   * Keyed by instance id; Collections.synchronizedMap synchronizes each single get, put and remove
   * on the map.
   */
  private val rewardListenerList: MutableMap<String?, ISDemandOnlyRewardedVideoListener?> =
  Collections.synchronizedMap(HashMap())
  private val interstitialListenerList: MutableMap<String?, ISDemandOnlyInterstitialListener?> =
  Collections.synchronizedMap(HashMap())

  /**
   * Any exception inside is caught and discarded, so callers never see a failure from
   * registration.
   */
  fun setRewardListener(key: String?, listener: ISDemandOnlyRewardedVideoListener?) {
  try {
  // A null or blank key, or a null listener, makes the whole call a no-op, including the SDK
  // listener setup below.
  if (!key.isNullOrBlank() && listener != null) {
  // The first listener stored for an id wins: a second worker with the same instance id is not
  // stored until removeRewardListener clears the entry.
  if (!rewardListenerList.containsKey(key)) {
    rewardListenerList[key] = listener
  }

  // For example, with workers registered under "A" and "B", a load-success callback for "B"
  // reaches only B's RewardListener; an id with no entry is dropped silently.
  if (defaultRewardListener == null) {
    // Forwards each callback to the listener registered for its instance id
    defaultRewardListener = object : ISDemandOnlyRewardedVideoListener {
      override fun onRewardedVideoAdClicked(instanceId: String?) {
        rewardListenerList[instanceId]?.onRewardedVideoAdClicked(instanceId)
      }

      override fun onRewardedVideoAdClosed(instanceId: String?) {
        rewardListenerList[instanceId]?.onRewardedVideoAdClosed(instanceId)
      }

      override fun onRewardedVideoAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        rewardListenerList[instanceId]?.onRewardedVideoAdLoadFailed(instanceId, ironSourceError)
      }

      override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        rewardListenerList[instanceId]?.onRewardedVideoAdLoadSuccess(instanceId)
      }

      override fun onRewardedVideoAdOpened(instanceId: String?) {
        rewardListenerList[instanceId]?.onRewardedVideoAdOpened(instanceId)
      }

      override fun onRewardedVideoAdRewarded(instanceId: String?) {
        rewardListenerList[instanceId]?.onRewardedVideoAdRewarded(instanceId)
      }

      override fun onRewardedVideoAdShowFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        rewardListenerList[instanceId]?.onRewardedVideoAdShowFailed(instanceId, ironSourceError)
      }
    }
  }
  // Reinstalls the dispatcher on every registration, which also undoes the direct listener that
  // play sets.
  IronSource.setISDemandOnlyRewardedVideoListener(defaultRewardListener)
  }
  } catch (e: Exception) { }
  }

  /**
   * Only removes the map entry; the dispatcher stays installed and simply finds nothing for this
   * id afterwards.
   */
  fun removeRewardListener(key: String?) {
  try {
  rewardListenerList.remove(key)
  } catch (e: Exception) { }
  }

  fun setInterstitialListener(key: String?, listener: ISDemandOnlyInterstitialListener?) {
  try {
  if (!key.isNullOrBlank() && listener != null) {
  // Same first-wins rule as the rewarded map.
  if (!interstitialListenerList.containsKey(key)) {
    interstitialListenerList[key] = listener
  }

  if (defaultInterstitialListener == null) {
    // Forwards each callback to the listener registered for its instance id
    defaultInterstitialListener = object : ISDemandOnlyInterstitialListener {
      override fun onInterstitialAdClicked(instanceId: String?) {
        interstitialListenerList[instanceId]?.onInterstitialAdClicked(instanceId)
      }

      override fun onInterstitialAdClosed(instanceId: String?) {
        interstitialListenerList[instanceId]?.onInterstitialAdClosed(instanceId)
      }

      override fun onInterstitialAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        interstitialListenerList[instanceId]?.onInterstitialAdLoadFailed(instanceId, ironSourceError)
      }

      override fun onInterstitialAdOpened(instanceId: String?) {
        interstitialListenerList[instanceId]?.onInterstitialAdOpened(instanceId)
      }

      override fun onInterstitialAdReady(instanceId: String?) {
        interstitialListenerList[instanceId]?.onInterstitialAdReady(instanceId)
      }

      override fun onInterstitialAdShowFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        interstitialListenerList[instanceId]?.onInterstitialAdShowFailed(instanceId, ironSourceError)
      }
    }
  }
  // Reinstalls the interstitial dispatcher each time, replacing any per-worker listener that play
  // put in place.
  IronSource.setISDemandOnlyInterstitialListener(defaultInterstitialListener)
  }
  } catch (e: Exception) { }
  }

  /**
   * Removing an absent or null key leaves the map unchanged.
   */
  fun removeInterstitialListener(key: String?) {
  try {
  interstitialListenerList.remove(key)
  } catch (e: Exception) { }
  }
  }

  /**
   * Turns interstitial SDK callbacks into the worker's notify calls; each callback only logs or
   * notifies and does not check that instanceId matches the worker's own.
   */
  private class InterstitialListener(private val worker: AdNetworkWorker_IronSource) :
    ISDemandOnlyInterstitialListener {
    override fun onInterstitialAdClicked(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdClicked instanceId: $instanceId")
    }

    /**
     * Interstitials have no reward event, so closing counts as finishing: notifyFinishPlaying runs
     * before notifyAdClose and then afterAdClose.
     */
    override fun onInterstitialAdClosed(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdClosed instanceId: $instanceId")
      worker.notifyFinishPlaying()
      worker.notifyAdClose()
      worker.afterAdClose()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
      LogUtil.e("cytazo", "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdLoadFailed instanceId: $instanceId, errorCode: ${ironSourceError?.errorCode}, errorMessage: ${ironSourceError?.errorMessage}")
      // A null error is reported as code 0 with an empty message, both to notifyLoadFailed and to
      // notifyError.
      worker.notifyLoadFailed(worker.adNetworkKey, ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: "", true)
      worker.notifyError(AdNetworkError(worker.adNetworkKey, ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: ""))
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdOpened instanceId: $instanceId")
      worker.notifyAdOpened()
    }

    override fun onInterstitialAdReady(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdReady instanceId: $instanceId")
      worker.notifyPrepareSuccess()
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, ironSourceError: IronSourceError?) {
      LogUtil.e("cytazo", "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdShowFailed instanceId: $instanceId, errorCode: ${ironSourceError?.errorCode}, errorMessage: ${ironSourceError?.errorMessage}")
      // Show failures are always reported with detail code 0 and the INTERNAL_ERROR type, whatever
      // the SDK error was; a null error gives code 0 and an empty message.
      worker.notifyFailedPlaying(ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: "", 0, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
    }
  }

  /**
   * Rewarded counterpart of InterstitialListener, with the same error mapping.
   */
  private class RewardListener(private val worker: AdNetworkWorker_IronSource) :
    ISDemandOnlyRewardedVideoListener {
    override fun onRewardedVideoAdClicked(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClicked instanceId: $instanceId")
    }

    /**
     * Finishing is reported by onRewardedVideoAdRewarded, so closing only notifies close and runs
     * afterAdClose.
     */
    override fun onRewardedVideoAdClosed(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClosed instanceId: $instanceId")
      worker.notifyAdClose()
      worker.afterAdClose()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
      LogUtil.e("cytazo", "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadFailed instanceId: $instanceId, errorCode: ${ironSourceError?.errorCode}, errorMessage: ${ironSourceError?.errorMessage}")
      worker.notifyLoadFailed(worker.adNetworkKey, ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: "", true)
      worker.notifyError(AdNetworkError(worker.adNetworkKey, ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: ""))
    }

    /**
     * Load success is only logged; readiness is read later through isPrepared rather than notified
     * here.
     */
    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadSuccess instanceId: $instanceId")
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdOpened instanceId: $instanceId")
      worker.notifyAdOpened()
    }

    /**
     * The reward callback is what marks the video as played to the end.
     */
    override fun onRewardedVideoAdRewarded(instanceId: String?) {
      LogUtil.d("cytazo", "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdRewarded instanceId: $instanceId")
      worker.notifyFinishPlaying()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, ironSourceError: IronSourceError?) {
      LogUtil.e("cytazo", "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdShowFailed instanceId: $instanceId, errorCode: ${ironSourceError?.errorCode}, errorMessage: ${ironSourceError?.errorMessage}")
      worker.notifyFailedPlaying(ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: "", 0, CytazoMovieError.MovieErrorType.INTERNAL_ERROR)
    }
  }

  public override fun isCheckParams(bundle: Bundle?): Boolean =
    AdNetworkSetting.isCheckParams(bundle, CytazoAdNetwork.AdNetwork.IRONSOURCE)

  /**
   * Without a current activity it returns before saving any state or reporting failure; a missing
   * app_key is reported through notifyInitFailed.
   */
  public override fun initWorker() {
    LogUtil.d("cytazo", "${this.tag()}: init")

    val activity = CytazoSdk.getCurrentActivity() ?: return
    val appkey = params?.getString("app_key") ?: run {
      val message = this@AdNetworkWorker_IronSource.tag() + ": init is failed. app_key is empty"
      LogUtil.e("cytazo", message)
      this@AdNetworkWorker_IronSource.notifyInitFailed(message)
      return
   }
    // The INITIALIZING state is cleared back to NOTHING by either init callback below, success or
    // failure.
    FileUtil.saveAdnwState(this.appId, this.adNetworkKey, FileUtil.AdnwState.INITIALIZING)

    instanceId = params?.getString("instance_id") ?:  ""

    AdNetworkSetting.setIronSource()

    val initRequest: InitRequest = InitRequest.Builder(appkey)
      .withLegacyAdFormats(
        listOf(
          IronSourceAds.AdFormat.REWARDED,
          IronSourceAds.AdFormat.INTERSTITIAL,
          IronSourceAds.AdFormat.BANNER,
        )
      )
      .build()
    // Initialisation completes asynchronously; only onInitSuccess sets mIsSdkInitialized, while
    // failure just resets the saved state and logs.
    IronSourceAds.init(
      activity, initRequest,
      object: InitListener{
        override fun onInitSuccess() {
          mIsSdkInitialized = true
          FileUtil.saveAdnwState(appId, adNetworkKey, FileUtil.AdnwState.NOTHING)
          LogUtil.d("cytazo", "${this@AdNetworkWorker_IronSource.tag()}: LevelPlayInitListener.onInitSuccess")
        }
        override fun onInitFailed(error: IronSourceError){
          FileUtil.saveAdnwState(appId, adNetworkKey, FileUtil.AdnwState.NOTHING)
          LogUtil.e(
            "cytazo",
            this@AdNetworkWorker_IronSource.tag() + ": LevelPlayInitListener.fail onInitFailed: "
              + error.errorCode
              + ", message: "
              + error.errorMessage
          )
        }
      })
    // Read right after starting init, without waiting for either callback.
    mSdkVersion = IronSourceAds.getSdkVersion()
    LogUtil.d("cytazo", this@AdNetworkWorker_IronSource.tag() + ": >>>>>> sdk_version:" + mSdkVersion)
  }  //  public method

  override fun getAdNetworkKey(): String = adNetworkKey
  public override fun isProvideTestMode(): Boolean = false
  override fun getAdNetworkName(): String = "IronSource"
  /**
   * Asks the SDK about this worker's instance id in the format chosen by isInterstitial and logs
   * the answer before returning it.
   */
  public override fun isPrepared(): Boolean =
  if (this.isInterstitial) {
   IronSource.isISDemandOnlyInterstitialReady(instanceId)
  } else {
   IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
  }.also {
     LogUtil.d("cytazo", "${tag()}: try isPrepared: $it")
   }

  /**
   * Returns before super.loadAd() when there is no current activity, so nothing is requested then.
   */
  public final override fun loadAd() {
    val activity = CytazoSdk.getCurrentActivity() ?: return
    super.loadAd()
    if (isInterstitial) {
      if (interstitialListener == null) {
        interstitialListener = InterstitialListener(this)
      }
      // Registering through the companion puts the dispatcher in place before the load, so load
      // callbacks for this id reach this worker.
      setInterstitialListener(instanceId, interstitialListener)
      IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
    } else {
      if (rewardListener == null) {
        rewardListener = RewardListener(this)
      }
      setRewardListener(instanceId, rewardListener)
      IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
    }
  }  //  public override method loadAd

  /**
   * Sets this worker's own listener directly on the SDK before showing, so show callbacks reach it
   * without the map lookup until the next registration reinstalls the dispatcher.
   */
  public override fun play() {
    super.play()
   // Marked as playing before the show request, which the SDK answers asynchronously.
   this.mIsPlaying = true
    if (isInterstitial) {
      if (interstitialListener == null) {
        interstitialListener = InterstitialListener(this)
      }
      IronSource.setISDemandOnlyInterstitialListener(interstitialListener)
      IronSource.showISDemandOnlyInterstitial(instanceId)
    } else {
      if (rewardListener == null) {
        rewardListener = RewardListener(this)
      }
      IronSource.setISDemandOnlyRewardedVideoListener(rewardListener)
      IronSource.showISDemandOnlyRewardedVideo(instanceId)
    }
  }  //  public override method play

  /**
   * Only the map entry for this format's instance id is removed.
   */
  override fun destroy() {
    super.destroy()
    if (isInterstitial) {
      removeInterstitialListener(instanceId)
    } else {
      removeRewardListener(instanceId)
    }
  }  // override method destroy
}
