/*
 * Parses one quality variant of a video ad's media description from JSON into RtbMedia and keeps
 * the defaults for anything that is missing.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import org.json.JSONObject

data class RtbMedia (
    var url: String? = null,
    var delivery: String = "progressive",
    var mimeType: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var quality: String? = null
    ) {
    companion object {
        /**
         * Reads only the object stored under the quality key. For example, quality high with
         * {"high":{"url":…,"width":1280}} sets url and width, while delivery stays progressive and
         * height stays 0. Null, blank or malformed input, or a missing quality key, returns every
         * default.
         */
        fun getRtbMedia(media: String?, quality: String): RtbMedia {
            val rtbMedia = RtbMedia()

            if (media != null && media.isNotBlank()) {
                try {
                    JSONObject(media).let { json ->

                        json.optJSONObject(quality)?.let {
                            // Unknown keys are skipped, and a width or height that is not a number
                            // becomes 0 through optInt.
                            it.keys().forEach { key: String? ->

                                when (key) {
                                    "url" -> rtbMedia.url = it.optString(key)
                                    "delivery" -> rtbMedia.delivery = it.optString(key, "progressive")
                                    "mimetype" -> rtbMedia.mimeType = it.optString(key)
                                    "width" -> rtbMedia.width = it.optInt(key)
                                    "height" -> rtbMedia.height = it.optInt(key)
                                    "quality" -> rtbMedia.quality = it.optString(key)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // no op
                }
            }
            return rtbMedia
        }
    }
}
