/*
 * Packs many unrelated deferred jobs into one Runnable, picking the job by taskId and casting
 * target to the type that job needs, so the id and the target type must match or the cast throws.
 * The jobs are an ad-screen check after an activity change, a video load, advancing a slideshow of
 * files, restarting a stock poll, timing out a request, building a native ad loader, running a
 * worker's pending task, and pre-creating workers for four mediator kinds. Failures inside the
 * four mediator jobs are caught and dropped; failures in the others propagate.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.elvovia.ad.EvriVikNative

class MultiTaskRunnable constructor(
    val target: Any, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val status = target as AdCallbackStatus
                // Marked before any guard, so the status counts as checked even when the run exits
                // early.
                status.isActivityChecked = true
                // The run stops if the ad already started, finished or closed, if the user is
                // still on the activity where it started, if no current activity name is known, or
                // if a check is already under way.
                if (status.isFinished || status.isClosed || status.isStarted) {
                    return
                }
                if (status.startActivityName == CytazoSdk.getCurrentActivityName()) {
                    return
                }
                if (CytazoSdk.getCurrentActivityName().isNullOrBlank()) {
                    return
                }
                if (status.isAdScreenDisplayChecking) {
                    return
                }
                if (status.canCheckAdScreenDisplay()) {
                    status.adActivityName = CytazoSdk.getCurrentActivityName()
                    // The flag is set before the check starts, so a later run returns at the guard
                    // above instead of starting a second check.
                    status.isAdScreenDisplayChecking = true
                    status.startAdScreenDisplayCheck()
                }
            }
            1 -> (target as AdNetworkWorker_AmoAd).loadVideo()
            2 -> {
                val ad = target as CytazoInHouseNativeAd
                // The index is raised before the bounds test: with three files and fileIndex 1,
                // this run shows files[2]; the next run makes it 3 and calls onAllFilesShown.
                ad.fileIndex = ad.fileIndex + 1
                if (ad.files.size > ad.fileIndex) {
                    val detail = ad.files[ad.fileIndex]
                    ad.showFile(detail)

                    // NativeAd	start timer
                    val slideRunnable = ad.slideRunnable
                    if (null != slideRunnable) {
                        // Only when a slide runnable exists does the timer restart at a full
                        // interval; for example, 5000 ms gives nextShowTime = now + 5000.
                        ad.remainingTime = ad.interval
                        ad.nextShowTime = System.currentTimeMillis() + ad.remainingTime
                        if (null != ad.handler) {
                            // Without a handler, the next slide is never scheduled.
                            ad.handler!!.postDelayed(slideRunnable, ad.interval)
                        }
                    }
                } else {
                    ad.onAllFilesShown()
                }
            }
            3 -> {
                run {
                    val stock = target as CytazoStock
                    LogUtil.e(
                        "cytazo/" + stock.appId,
                        stock.stockName + ":Stock start"
                    )
                    stock.isStopped = false
                    // The stock is checked at once, then stockRunnable is posted to run one second
                    // later.
                    stock.checkStock()
                    if (null != stock.handler) {
                        stock.handler!!.postDelayed(stock.stockRunnable, 1000L)
                    }
                }
            }
            4 -> try {
                val passive =
                    target as BannerMediatorPassive
                val info = passive.adInfo
                if (null != info) {
                    // The unclamped count is stored, but the local copy is capped at the array
                    // size. So preInitNum 5 with three details creates workers for indexes 0 to 2,
                    // and a value of 0 or less creates none.
                    passive.preInitNum = info.preInitNum
                    if (info.adInfoDetailArray.size > 0) {
                        var preInitNum: Int = passive.preInitNum
                        preInitNum =
                            if (preInitNum > info.adInfoDetailArray.size) info.adInfoDetailArray.size else preInitNum
                        var idx = 0
                        while (idx < preInitNum) {
                            passive.createWorker(info.adInfoDetailArray[idx], true, false)
                            ++idx
                        }
                    }
                }
            } catch (e: Exception) {
                // Caught Exception.
            }
            5 -> {
                val loader = target as GlossomAdsLoader
                if (null != loader.requestTask) {
                    // The request is cancelled first, then any existing response is reused or a
                    // new one made, marked as a failed timeout, and delivered. Nothing happens
                    // when requestTask is null.
                    loader.cancelRequest()
                    val result = loader.response ?: loader.createResponse()
                    result.isTimeout = true
                    result.isSuccess = false
                    result.errorMessage = "network is timeout"
                    loader.notifyResponse(result)
                }
            }
            6 -> {
                val custom = target as LightAdWorker_FiveCustom
                val context = CytazoSdk.getAppContext()
                // Without an app context, nothing is built or loaded.
                if (null != context) {
                    val item =
                        EvriVikNative(context, custom.slotId)
                    // Stored on the worker before loading starts, replacing any earlier instance.
                    custom.evriVikNative = item
                    // A new EvriVikNative is built on every run, but existing listeners are kept
                    // and set on it.
                    if (null == custom.loadListener) {
                        custom.loadListener =
                            custom.AdLoadListener(
                                custom
                            )
                    }

                    // LoadListenerを設定
                    custom.loadListener?.let { item.setLoadListener(it) }
                    if (null == custom.nativeEventListener) {
                        custom.nativeEventListener =
                            custom.NativeEventListener()
                    }

                    // EventListenerを設定
                    custom.nativeEventListener?.let { item.setEventListener(it) }

                    // 広告をロードする
                    item.loadAdAsync()
                }
            }
            7 -> try {
                val passive = target as MediatorPassive
                val info = passive.adInfo
                if (null != info) {
                    passive.preInitNum = info.preInitNum
                    if (info.adInfoDetailArray.size > 0) {
                        var preInitNum: Int = passive.preInitNum
                        preInitNum =
                            if (preInitNum > info.adInfoDetailArray.size) info.adInfoDetailArray.size else preInitNum
                        var idx = 0
                        while (idx < preInitNum) {
                            val detail =
                                info.adInfoDetailArray[idx]
                            val detailKey = passive.convertMultipleAdNetworkKey(
                                detail.adNetworkKey,
                                detail.userAdId
                            )
                            val currentWorker = passive.currentWorker
                            val currentWorkerKey = passive.convertMultipleAdNetworkKey(
                                currentWorker?.adNetworkKey, currentWorker?.mUserAdId
                            )

                            // A detail whose converted key equals the current worker's is skipped,
                            // so no second worker is made for the one in use. With no current
                            // worker, both arguments passed to convertMultipleAdNetworkKey are
                            // null.
                            if (detailKey != currentWorkerKey) {
                                passive.createWorker(
                                    info.adInfoDetailArray[idx],
                                    false,
                                    info.infoId
                                )
                            }
                            ++idx
                        }
                    }
                }
            } catch (e: Exception) {
                // Caught Exception.
            }
            8 -> try {
                val passive =
                    target as NativeAdMediatorPassive
                val info = passive.adInfo
                if (null != info) {
                    // Same capped pre-creation as task 4, applied to a native ad mediator.
                    passive.preInitNum = info.preInitNum
                    if (info.adInfoDetailArray.size > 0) {
                        var preInitNum: Int = passive.preInitNum
                        preInitNum =
                            if (preInitNum > info.adInfoDetailArray.size) info.adInfoDetailArray.size else preInitNum
                        var idx = 0
                        while (idx < preInitNum) {
                            passive.createWorker(info.adInfoDetailArray[idx], true, false)
                            ++idx
                        }
                    }
                }
            } catch (e: Exception) {
                // Caught Exception.
            }
            9 -> NativeAdWorker_FiveCustom.runPendingTask(target as NativeAdWorker_FiveCustom)
            else -> try {
                // Any taskId not matched above lands here, so target must then be a
                // RectangleMediatorPassive.
                val passive =
                    target as RectangleMediatorPassive
                val info = passive.adInfo
                if (null != info) {
                    passive.preInitNum = info.preInitNum
                    if (info.adInfoDetailArray.size > 0) {
                        var preInitNum: Int = passive.preInitNum
                        preInitNum =
                            if (preInitNum > info.adInfoDetailArray.size) info.adInfoDetailArray.size else preInitNum
                        var idx = 0
                        while (idx < preInitNum) {
                            passive.createWorker(info.adInfoDetailArray[idx], true, false)
                            ++idx
                        }
                    }
                }
            } catch (e: Exception) {
                // Caught Exception.
            }
        }
    }
}
