/*
 * Drives the lifecycle of a CytazoLightAdBase by taskId: 0 resumes its worker, 1 forces a refresh
 * of its info, 2 tears everything down, and any other value pauses the worker. Each step is
 * skipped when its field is null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class LightAdBaseRunner constructor(
    val target: CytazoLightAdBase, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> if (null != target.lightAdWorker) {
                target.lightAdWorker!!.resume()
            }
            1 -> if (null != target.getInfo) {
                target.getInfo!!.forceUpdate()
            }
            2 -> {
                val pendingRunnable = target.pendingRunnable
                if (null != pendingRunnable) {
                    // The pending runnable is removed from the handler before the handler is
                    // dropped, so it cannot run after teardown.
                    if (null != target.handler) {
                        target.handler!!.removeCallbacks(pendingRunnable)
                    }
                }
                target.pendingRunnable = null
                target.handler = null
                target.timeoutState = -1
                if (null != target.adLayout) {
                    target.adLayout!!.removeAllViews()
                }
                // Each field is released and then set to null, so running this task a second time
                // does nothing further.
                target.adLayout = null
                if (null != target.lightAdWorker) {
                    target.lightAdWorker!!.destroy()
                }
                target.lightAdWorker = null
                if (null != target.getInfo) {
                    target.getInfo!!.destroy()
                }
                target.getInfo = null
            }
            else -> if (null != target.lightAdWorker) {
                target.lightAdWorker!!.pause()
            }
        }
    }
}
