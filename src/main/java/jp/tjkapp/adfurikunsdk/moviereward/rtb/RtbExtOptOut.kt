/*
 * Holds an end card's opt-out image URL and link, both parsed from JSON, plus the local file of
 * the downloaded image. The object counts as valid only once a matching file has been attached and
 * exists.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import java.io.File

import org.json.JSONObject

data class RtbExtOptOut(var imgUrl: String? = null, var url: String? = null) {

    var dlImagePath: File? = null

    fun isValid(): Boolean {
        return dlImagePath?.isFile ?: false
    }

    fun setDlImagePath(path: File?, contentUrl: String) {
        // A file is attached only when imgUrl contains contentUrl as a substring, for example an
        // imgUrl ending in img/a.png matches the contentUrl a.png.
        if (imgUrl != null) {
            if (imgUrl!!.contains(contentUrl)) {
                dlImagePath = path
            }
        }
    }

    companion object {
        fun getRtbExtOptOut(endCard: String?): RtbExtOptOut {
            val optOut = RtbExtOptOut()
            // Null, blank or malformed JSON returns an object whose fields are both null. Keys
            // other than img_url and url are ignored.
            if (endCard != null && endCard.isNotBlank()) {
                try {
                    JSONObject(endCard).let { json ->
                        json.keys().forEach { key: String? ->
                            when (key) {
                                "img_url" -> optOut.imgUrl = json.optString(key)
                                "url" -> optOut.url = json.optString(key)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            return optOut
        }
    }
}
