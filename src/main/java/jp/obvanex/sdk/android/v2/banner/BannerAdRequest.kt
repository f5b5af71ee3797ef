/*
 * Bundles the zone, an optional size, a test flag and optional bid data for one banner load.
 */
package jp.obvanex.sdk.android.v2.banner

data class BannerAdRequest (
        val zoneId: String,
        val size: MaioBannerSize?,
        val test: Boolean,
        val bidData: String?
)
