package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Runs when the cached RTB ad expires: the expiry beacon goes out when the content names one, then the
 * mediator drops the cache.
 */
class RtbCacheCallback(
    val mediator: BaseMediatorCommon,
    val worker: AdNetworkWorker_RtbBase,
    val beaconExpired: String
) : Runnable {
    override fun run() {
        if (beaconExpired.isNotBlank()) {
            worker.sendRtbEvent(beaconExpired)
        }
        mediator.clearRTBCache()
    }
}
