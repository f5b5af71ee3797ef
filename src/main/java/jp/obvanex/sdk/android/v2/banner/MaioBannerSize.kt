/*
 * Describes banner dimensions as width and height, with three preset sizes exposed to Java as
 * static fields.
 */
package jp.obvanex.sdk.android.v2.banner

import kotlin.jvm.JvmField

data class MaioBannerSize (
        val width: Int,
        val height: Int
) {
    companion object {
        @JvmField val BANNER = MaioBannerSize(320, 50)
        @JvmField val BIG_BANNER = MaioBannerSize(320, 100)
        @JvmField val MEDIUM_RECTANGLE = MaioBannerSize(300, 250)

        /**
         * Maps a preset name to its size by exact match; any other text, including lowercase or
         * empty names, falls back to BANNER (320x50).
         */
        internal fun fromString(value: String): MaioBannerSize {
            return when (value) {
                "BANNER" -> BANNER
                "BIG_BANNER" -> BIG_BANNER
                "MEDIUM_RECTANGLE" -> MEDIUM_RECTANGLE
                else -> BANNER
            }
        }
    }
}
