/*
 * Holds names and numeric settings for two beacon channels, a main one and a failed one, each with
 * preference, queue and handler names plus timeout, retry count and retry interval values.
 */
package jp.tjkapp.adfurikunsdk.moviereward

object GlossomAdsBeaconConfig {
    const val PREF_NAME = "GlossomAdsLibrary_Beacon"
    const val FAILED_PREF_NAME = "GlossomAdsLibrary_BeaconFailed"
    const val QUEUE_NAME = "beacon"
    const val FAILED_QUEUE_NAME = "beacon_failed"
    const val HANDLER_NAME = "glossomAdsLibraryBeacon"
    const val FAILED_HANDLER_NAME = "glossomAdsLibraryBeaconFailed"
    const val TIMEOUT = 10
    const val MAX_RETRY_COUNT = 4
    const val RETRY_INTERVAL = 2
    const val FAILED_TIMEOUT = 20
    const val FAILED_MAX_RETRY_COUNT = 4
    const val FAILED_RETRY_INTERVAL = 2
}
