/*
 * Holds the string keys and fixed values used when handling RTB ad responses, grouped by the
 * Japanese headings: top-level response sections, media fields converted from VAST, tracking event
 * names, resource attributes, media qualities, resource types, and version strings. There is no
 * behaviour here; every member is a compile-time constant on the companion object.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

/**
 * Constants for RTB (Real Time Bidding) and digest generation.
 */
class RtbConstants {

    /**
     * Being const vals, these are inlined at each use site, so renaming or changing a value needs
     * callers recompiled.
     */
    companion object {

        /// レスポンスに含まれるAPIキー
        const val API_KEY_AD_VALUES = "ad_values"
        const val API_KEY_BEACON = "beacon"
        const val API_KEY_BEACON_IMPRESSION = "impression"
        const val API_KEY_BEACON_EXPIRED = "expired"
        const val API_KEY_MEDIA = "media"
        const val API_KEY_VIDEO = "video"
        const val API_KEY_END_CARD = "endcard"
        const val API_KEY_API = "api"
        const val API_KEY_API_WIN = "win"
        const val API_KEY_CLICK = "click"
        const val API_KEY_CLICK_THROUGH = "click_through"

        /// VASTから独自フォーマットに変換されたもののAPIキー
        const val API_KEY_URL = "url"
        const val API_KEY_WIDTH = "width"
        const val API_KEY_HEIGHT = "height"
        const val API_KEY_MIME_TYPE = "mimetype"
        const val API_KEY_EXPIRED_AT = "expired_at"
        const val API_KEY_M_TYPE = "mtype"
        const val API_KEY_DURATION = "duration"
        const val API_KEY_SKIP_OFFSET = "skipoffset"
        const val API_KEY_IMG_URL = "img_url"
        const val API_KEY_DELIVERY = "delivery"
        const val API_KEY_PLAYED_POINTS = "played_points"

        /// トラッキング
        const val API_KEY_TRACKING = "tracking"
        const val API_KEY_LOADED = "loaded"
        /**
         * This has the same value, "impression", as API_KEY_BEACON_IMPRESSION, so comparing
         * strings alone cannot tell the two keys apart.
         */
        const val API_KEY_IMPRESSION = "impression"
        const val API_KEY_RESUME = "resume"
        const val API_KEY_SKIP = "skip"
        const val API_KEY_PAUSE = "pause"
        const val API_KEY_UN_MUTE = "unmute"
        const val API_KEY_MUTE = "mute"
        const val API_KEY_COMPLETE = "complete"
        const val API_KEY_CLOSE = "close"
        const val API_KEY_OPT_OUT = "optout"
        const val API_KEY_PROGRESS = "progress"

        /// リソース関連
        const val API_KEY_RESOURCE = "resource"
        const val API_KEY_RESOURCE_TYPE = "resource_type"
        const val API_KEY_QUALITY = "quality"

        /// プレイヤー関連
        const val MEDIA_QUALITY_HIGH = "high"
        const val MEDIA_QUALITY_MID = "mid"
        const val MEDIA_QUALITY_LOW = "low"

        /// プレイヤー関連
        const val RESOURCE_TYPE_STATIC = "StaticResource"
        /**
         * These match the three VAST companion resource element names, letter case included.
         */
        const val RESOURCE_TYPE_HTML = "HTMLResource"
        const val RESOURCE_TYPE_IFRAME = "IFrameResource"

        /// ロジック関連
        const val M_TYPE_VIDEO = 2
        /**
         * This is an Int, unlike the string constants around it.
         */
        const val RTB_PLAYER_VERSION = "1.0.0"

        /**
         * This holds the same text as RTB_PLAYER_VERSION but is a separate constant, so each can
         * change on its own.
         */
        const val DIGEST_VER = "1.0.0"

        const val DELIVERY_TYPE_PROGRESSIVE = "progressive"
    }
}
