/*
 * Pairs of constants set up two tracking channels, a normal one and a failed one. Each channel has
 * its own preference name, queue name, handler name, timeout, retry interval and maximum retry
 * count.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal object GlossomAdsTrackingConfig {
    const val PREF_NAME:String = "GlossomAdsLibrary_Tracking"
    const val FAILED_PREF_NAME:String = "GlossomAdsLibrary_TrackingFailed"
    const val QUEUE_NAME:String = "tracking"
    const val FAILED_QUEUE_NAME:String = "tracking_failed"
    const val HANDLER_NAME:String = "glossomAdsLibraryTracking"
    const val FAILED_HANDLER_NAME:String = "glossomAdsLibraryTrackingFailed"
    const val TIMEOUT:Int = 10
    /**
     * The failed channel's timeout is twice the normal one, 20 against 10, while the retry
     * intervals and retry limits are the same.
     */
    const val FAILED_TIMEOUT:Int = 20
    const val RETRY_INTERVAL:Int = 2
    const val FAILED_RETRY_INTERVAL:Int = 2
    const val MAX_RETRY_COUNT:Int = 4
    const val FAILED_MAX_RETRY_COUNT:Int = 4
}
