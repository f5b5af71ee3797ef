/*
 * Parses end-card JSON into an RtbEndCard and never fails: blank input returns defaults, and a
 * parse error keeps whatever fields were already set. The "tracking" object goes to RtbTracking.
 * After a download, setDlImagePath records the local image file, and isValid later checks that
 * file for static resources.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import org.json.JSONObject
import java.io.File

data class RtbEndCard(
        var width: Int = 0,
        var height: Int = 0,
        var click: String? = null,
        var resourceType: String? = null,
        var mimeType: String? = null,
        var resource: String? = null,
        var tracking: RtbTracking? = null
) {
    companion object {
        /**
         * Unlike RtbContent.getRtbContent, this always returns an object and never null.
         */
        fun getRtbEndCard(jsonString: String?): RtbEndCard {
            val endCard = RtbEndCard()
            if (jsonString.isNullOrBlank()) {
                return endCard
            }

            try {
                val json = JSONObject(jsonString)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    when (key) {
                        "resource" -> endCard.resource = json.optString(key)
                        "click" -> endCard.click = json.optString(key)
                        "width" -> endCard.width = json.optInt(key)
                        "resource_type" -> endCard.resourceType = json.optString(key)
                        "height" -> endCard.height = json.optInt(key)
                        "mimetype" -> endCard.mimeType = json.optString(key)
                        "tracking" -> {
                            val objJson = json.optJSONObject(key)
                            endCard.tracking = RtbTracking.getRtbTrackingEndCard(objJson?.toString())
                        }
                    }
                }
            } catch (e: Exception) {

            }

            return endCard
        }

    }

    /**
     * setDlImagePath fills this in, and isValid reads it for static resources.
     */
    var dlImagePath: File? = null

    fun isEmptyResource(): Boolean {
        return resource.isNullOrBlank()
    }

    fun isValid(): Boolean {
        // Only a static resource needs its downloaded image file
        if (isEmptyResource() || "StaticResource" != resourceType) {
            return true
        }
        // This is true only when a path has been recorded and it names an existing regular file.
        return dlImagePath?.isFile ?: false
    }

    fun setDlImagePath(path: File?, contentUrl: String) {
        // This is a prefix match: a resource "abc/img.png" with contentUrl "abc/" records the
        // path, while a non-matching download leaves the current value unchanged.
        if (resource?.startsWith(contentUrl) == true) {
            dlImagePath = path
        }
    }
}
