/*
 * Runs one of two worker tasks. taskType 0 sends a render event for the worker's network key and
 * render tag. Any other value marks the worker started and then notifies.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

class LightAdWorkerAction(@JvmField val worker: LightAdWorker, @JvmField val taskType: Int) : () -> Unit {

    override fun invoke() {
        when (taskType) {
            0 -> {
                CytazoEventTracker.sendAdRender(null, worker.adNetworkKey, worker.renderTag)
            }
            else -> {
                worker.isStarted = true
                worker.notifyStart()
            }
        }
    }

}
