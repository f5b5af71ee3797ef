/*
 * Forwards a playback event from a worker to both of its optional video listeners, chosen by
 * taskType: 0 reports a finished play with true, 1 reports a click, and any other value reports a
 * play start.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class LightAdWorkerNotifier(@JvmField val worker: LightAdWorker, @JvmField val taskType: Int) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                worker.nativeAdVideoListener?.onNativeAdViewPlayFinish(worker.adNetworkName, true)
                worker.rectangleVideoListener?.onRectangleViewPlayFinish(worker.adNetworkName, true)
            }
            1 -> {
                worker.nativeAdVideoListener?.onNativeAdViewClicked(worker.adNetworkName)
                worker.rectangleVideoListener?.onRectangleViewClicked(worker.adNetworkName)
            }
            else -> {
                worker.nativeAdVideoListener?.onNativeAdViewPlayStart(worker.adNetworkName)
                worker.rectangleVideoListener?.onRectangleViewPlayStart(worker.adNetworkName)
            }
        }
    }
}
