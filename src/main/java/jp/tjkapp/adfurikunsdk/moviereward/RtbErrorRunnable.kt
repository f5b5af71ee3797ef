/*
 * When run, it reports the stored AdNetworkError to the RTB worker through notifyRtbError.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** RTB Worker エラーコールバック用 */
class RtbErrorRunnable(
    val worker: AdNetworkWorker_RtbBase,
    val error: AdNetworkError,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> worker.notifyRtbError(error)
            else -> worker.notifyRtbError(error)
        }
    }
}
