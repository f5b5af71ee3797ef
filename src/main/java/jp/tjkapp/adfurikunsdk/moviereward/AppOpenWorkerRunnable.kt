/*
 * Forwards an app-open worker event to its workerListener with the worker's current
 * getAppOpenAdData result. Modes other than 0 go to onStartPlaying, and nothing happens without a
 * listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** AppOpenAdWorker リスナーコールバック用 (mode: 0=onAdClose, 1=onStartPlaying) */
internal class AppOpenWorkerRunnable(
    val worker: AppOpenAdWorker,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> worker.workerListener?.onAdClose(worker.getAppOpenAdData())
            else -> worker.workerListener?.onStartPlaying(worker.getAppOpenAdData())
        }
    }
}
