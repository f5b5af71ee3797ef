/*
 * Runs one of several deferred reactions of an ad network worker, chosen by an integer code fixed
 * at construction, so the same instance always repeats the same branch each time it is invoked.
 * Because it implements Function0<Unit>, it can be passed wherever a no-argument Kotlin function
 * is expected. Every branch works on the shared worker state through with(worker): the loading and
 * playing flags, the lookup ids and the listeners. Branch 3 stores the impression lookup id, and
 * branches 1 and 8 later send that stored value with the close and finish events.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

class AdNetworkWorkerCallback(val worker: AdNetworkWorker, val callbackType: Int) : Function0<Unit> {
    override fun invoke() {
        // Codes 0, 7 and 9 all load the next ad, but only code 0 first checks whether the worker
        // is destroyed.
        when (callbackType) {
            0 -> {
                with(worker) {
                    if (!isDestroyed) {
                        loadNextExec()
                    }
                }
            }
            1 -> {
                with(worker) {
                    LogUtil.i("cytazo", "onAdClose: [コールバック]広告を閉じた(アドネットワーク:$mOriginalAdNetworkName, アドネットワークキー:$adNetworkKey)")
                    CytazoEventUiHierarchy.setClosingCallback(true)
                    mIsPlaying = false
                    // The close reason goes to the tracker and to movieListener, while adfListener
                    // is called without it.
                    CytazoEventTracker.sendVideoClose(mediatorCommon, adNetworkKey, customParams, null, mImpressionLookupId, closeReason, trackingId)
                    movieListener?.onAdClose(movieData, closeReason)
                    adfListener?.onAdClose(movieData)

                    // プレイ済みポイントの計算
                    CytazoPlayedPoint.sendPlayedPoint()
                    FileUtil.setCloseTimeInfo(context, adNetworkKey)
                }
            }
            2 -> {
                with(worker) {
                    mIsLoading = false
                    // Loading is cleared on every call, but the success listener is told only when
                    // a prepare was requested.
                    if (isPrepareRequested) {
                        adNetworkWorkerListener?.onPrepareSuccess(worker, movieData)
                    }
                }
            }
            3 -> {
                with(worker) {
                    LogUtil.i("cytazo", "onStartPlaying: [コールバック]動画視聴開始(アドネットワーク:$mOriginalAdNetworkName, アドネットワークキー:$adNetworkKey)")
                    CytazoEventUiHierarchy.setupStartPlayingInfo(mediatorCommon, adNetworkKey, mUserAdId, mLookupId)
                    mIsLoading = false
                    // The impression lookup id is copied here so later close and finish events
                    // report the same id as this impression.
                    mImpressionLookupId = mLookupId

                    (mediatorCommon as? MovieMediator)?.currentAdNetwork?.let {
                        it.mImpressionLookupId = mImpressionLookupId
                    }

                    onImpressionRecorded()

                    CytazoEventTracker.sendVideoImpression(mediatorCommon, adNetworkKey, customParams, null, mLookupId, trackingId)
                    movieListener?.onStartPlaying(movieData)
                    adfListener?.onStartPlaying(movieData)

                    // プレイ済みポイントの計算準備
                    CytazoPlayedPoint.setupPlayedPointInfo(context, adNetworkKey, mediatorCommon)
                    FileUtil.setPlayStartTimeInfo(context, adNetworkKey)

                    // The key suffix picks the path. For example, a key "abc7" only adds
                    // AFTER_RTB_IMP, while "abc1" saves a weighted waterfall impression.
                    if (adNetworkKey.endsWith("7")) {
                        // RTBで動画再生に突入した
                        mediatorCommon?.addRefreshReason(BaseMediatorCommon.RefreshReason.AFTER_RTB_IMP)
                    } else {
                        mAdInfoDetail?.let {
                            // When the weight map is null or has no entry for the key, the weight
                            // id falls back to 0.
                            val weightId = it.weight?.get(adNetworkKey) ?: 0
                            mediatorCommon?.saveWeightedWFImpression(adNetworkKey, it.hint, weightId)
                        }
                    }
                }
            }
            4 -> {
                with(worker) {
                    // This code only reports an error. It changes no flags and calls no listeners.
                    CytazoEventTracker.sendCallbackError(mediatorCommon, adNetworkKey,
                            "The playback start callback has been duplicated.")
                }
            }
            5 -> {
                with(worker) {
                    // with is inline, so this return leaves invoke entirely and skips the error
                    // report below.
                    if (isDestroyed) {
                        // リソースが開放されているので処理しない
                        return
                    }
                    // 動画視聴完了
                    setPlayFinished(true)

                    // When adCallbackStatus is null, the screen part of the message is an empty
                    // string, giving "current_activity[]".
                    CytazoEventTracker.sendCallbackError(mediatorCommon, adNetworkKey,
                            "make finish-callback: current_activity[" +
                                    (adCallbackStatus?.getCurrentAdScreenDisplay() ?: "") + "]")
                }
            }
            6 -> {
                with(worker) {
                    if (isDestroyed) {
                        // リソースが開放されているので処理しない
                        return
                    }
                    // Like code 5, code 6 does nothing once the worker is destroyed; otherwise it
                    // closes the ad and reports the error.
                    notifyAdClose()
                    CytazoEventTracker.sendCallbackError(mediatorCommon, adNetworkKey,
                            "make close-callback: current_activity[" +
                                    (adCallbackStatus?.getCurrentAdScreenDisplay() ?: "") + "]")
                }
            }
            7 -> {
                with(worker) {
                    loadNextExec()
                }
            }
            8 -> {
                with(worker) {
                    LogUtil.i("cytazo", "onFinishedPlaying: [コールバック]動画視聴完了(アドネットワーク:$mOriginalAdNetworkName, アドネットワークキー:$adNetworkKey)")
                    // 動画視聴完了
                    onPlayComplete()
                    CytazoEventTracker.sendVideoFinish(mediatorCommon, adNetworkKey, customParams, null, mImpressionLookupId, trackingId)
                    movieListener?.onFinishedPlaying(movieData)
                    adfListener?.onFinishedPlaying(movieData)

                    // The play error count is reset only after a normal finish here and in the
                    // fallback branch, not in code 5.
                    resetPlayErrorCount()

                    // プレイ済みポイントの計算
                    CytazoPlayedPoint.sendPlayedPoint()
                    FileUtil.setPlayCompleteTimeInfo(context, adNetworkKey)
                }
            }
            9 -> {
                with(worker) {
                    loadNextExec()
                }
            }
            else -> {
                // Unknown codes end up here. Unlike code 5, this branch has no destroyed check,
                // and it also resets the play error count.
                with(worker) {
                    // 動画視聴完了
                    setPlayFinished(true)

                    resetPlayErrorCount()
                    CytazoEventTracker.sendCallbackError(mediatorCommon, adNetworkKey,
                            "make finish-callback: current_activity[" +
                                    (adCallbackStatus?.getCurrentAdScreenDisplay() ?: "") + "]")
                }
            }
        }
    }
}
