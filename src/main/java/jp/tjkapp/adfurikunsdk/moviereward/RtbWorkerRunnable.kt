/*
 * Runs one step of an RTB worker's flow: it reports prepare success, moves to the next flow and
 * clears the mediator's RTB cache, or calls the win API. Mode 2 does the network call. On success
 * it posts a mode-3 instance back to the UI, so modes 2 and 3 form a chain. On failure it reports
 * an RTB error instead.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.Looper
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbErrorType
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

/** RTB 広告 UI 系スレッド用 (mode: 0=prepareSuccess, 1=次フロー+clearRTBCache, 2=WinAPI, 3=次フロー+clearRTBCache) */
class RtbWorkerRunnable(
    val worker: AdNetworkWorker_RtbBase,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                worker.notifyPrepareSuccess()
            }
            1 -> {
                worker.proceedToNextFlow()
                worker.mediator?.clearRTBCache()
            }
            2 -> {
                // Mode 2 blocks until the win API call returns. The start time gives the response
                // time sent to the tracker on both outcomes.
                val start: Long = System.currentTimeMillis()
                // A missing win URL, ad info id, chain id, load id or session id is sent as an
                // empty string. The mediator's current RTB cache and the worker's winApiOption go
                // along with the call.
                val res: ApiAccessUtil.WebAPIResult = ApiAccessUtil.callWinAPI(
                    worker.rtbContent?.apiWin ?: "",
                    worker.mediator?.mGetInfo?.adInfo?.infoId ?: "",
                    worker.mediator?.mGetInfo?.adInfo?.chainId ?: "",
                    worker.mediator?.mGetInfo?.loadId ?: "",
                    worker.mediator?.mGetInfo?.sessionId ?: "",
                    worker.mediator?.getRTBCache(),
                    worker.winApiOption
                )
                val responseTime = System.currentTimeMillis() - start

                // Only an exact OK status counts as success. Any other code, such as 404, is
                // tracked as win_api_fail with that code and the error message.
                if (res.returnCode == HttpStatusCode.OK.value) {
                    CytazoEventTracker.sendRTBInfoWinApiSuccess(
                        worker.mediator?.mGetInfo,
                        worker.adNetworkKey,
                        responseTime
                    )
                    // Success continues as mode 3 on the UI thread of the current activity, or on the main thread when none is current.
                    val next = RtbWorkerRunnable(worker, 3)
                    CytazoSdk.currentActivity?.runOnUiThread(next) ?: Handler(Looper.getMainLooper()).post(next)
                } else {
                    val error = EventErrorInfo("win_api_fail", res.returnCode, res.errorMessage)
                    CytazoEventTracker.sendRTBInfoWinApiFail(
                        worker.mediator?.mGetInfo,
                        worker.adNetworkKey,
                        responseTime,
                        error
                    )
                    val type: RtbErrorType = RtbErrorType.WIN_API_FAILURE
                    // With code 500 and message timeout, the text is the type's message, a new
                    // line, then (Error: 500 - timeout).
                    val message = type.message + "\n(Error: " + res.returnCode + " - " + res.errorMessage + ")"
                    worker.notifyRtbError(AdNetworkError(worker.adNetworkKey, type.code, message))
                }
            }
            else -> {
                // Mode 3 does the same as mode 1, and any other unmatched mode, including negative
                // values, also lands here.
                worker.proceedToNextFlow()
                worker.mediator?.clearRTBCache()
            }
        }
    }
}
