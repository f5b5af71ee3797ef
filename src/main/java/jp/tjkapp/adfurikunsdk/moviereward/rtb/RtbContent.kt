/*
 * Turns a JSON bid string into an RtbContent by walking its top-level keys and skipping any it
 * does not know. The video, endcard and ext.optout sub-objects go to their own parsers. Blank
 * input, malformed JSON or any exception while parsing gives null instead of a partly filled
 * object. hasMediaResources then reports whether any of those parsed parts carries a usable URL or
 * resource.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import org.json.JSONException
import org.json.JSONObject

data class RtbContent(
        var beaconImpression: String? = null,
        var beaconExpired: String? = null,
        var apiWin: String? = null,
        var mType: String? = null,
        var video: RtbVideo? = null,
        var endCard: RtbEndCard? = null,
        var optOut: RtbExtOptOut? = null,
        var expiredAt: Int = 0,
        var adValues: HashMap<String, String>? = null
) {

    companion object {
        /**
         * The quality value only affects the video part, because it is passed on to
         * RtbVideo.getRtbVideo and nowhere else.
         */
        fun getRtbContent(jsonString: String?, quality: String = "high"): RtbContent? {
            if (jsonString.isNullOrBlank()) {
                return null
            }

            val rtbContent = RtbContent()
            try {
                // Malformed JSON throws here, and the outer catch turns that into a null result.
                val bid = JSONObject(jsonString)
                val keys = bid.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    when (key) {
                        "video" -> {
                            val objJson = bid.optJSONObject(key)
                            // When "video" is not an object, objJson is null and a null string is
                            // passed on.
                            rtbContent.video = RtbVideo.getRtbVideo(objJson?.toString(), quality)
                        }
                        "endcard" -> {
                            val objJson = bid.optJSONObject(key)
                            rtbContent.endCard = RtbEndCard.getRtbEndCard(objJson?.toString())
                        }
                        "ext" -> {
                            val ext = bid.optJSONObject(key)
                            // Only the nested "optout" object is read from "ext"; other ext keys
                            // are ignored.
                            rtbContent.optOut = RtbExtOptOut.getRtbExtOptOut(ext?.optJSONObject("optout")?.toString())
                        }
                        "ad_values" -> {
                            // Unlike the opt* reads elsewhere, getJSONObject throws if "ad_values"
                            // is not an object, so the whole content becomes null.
                            val jsonObject = bid.getJSONObject("ad_values")
                            val map = HashMap<String, String>()
                            val iterator = jsonObject.keys()
                            while (iterator.hasNext()) {
                                val valueKey = iterator.next()
                                // A value that getString rejects is dropped on its own, and the
                                // rest of the map is kept.
                                try {
                                    map[valueKey] = jsonObject.getString(valueKey)
                                } catch (e: JSONException) {
                                }

                            }
                            rtbContent.adValues = map
                        }
                        "beacon" -> {
                            val objJson = bid.optJSONObject(key)
                            if (objJson != null) {
                                // The has() checks keep each beacon field null when its key is
                                // absent, rather than storing optString's fallback.
                                if (objJson.has("impression")) {
                                    rtbContent.beaconImpression = objJson.optString("impression")
                                }
                                if (objJson.has("expired")) {
                                    rtbContent.beaconExpired = objJson.optString("expired")
                                }
                            }
                        }
                            "mtype" -> {
                                rtbContent.mType = bid.optString(key)
                            }
                        "api" -> {
                            val objJson = bid.optJSONObject(key)
                            if (objJson != null && objJson.has("win")) {
                                rtbContent.apiWin = objJson.optString("win")
                            }
                        }
                        "expired_at" -> {
                            // optInt gives 0 for a non-numeric value, which matches the field's
                            // default.
                            rtbContent.expiredAt = bid.optInt("expired_at")
                        }
                    }
                }
            } catch (e: Exception) {
                return null
            }

            return rtbContent
        }
    }

    val hasMediaResources: Boolean
        get() {
            // Any one non-blank source is enough: for example, a blank video URL with a non-blank
            // end-card resource still yields true.
            val hasVideoResource = !video?.media?.url.isNullOrBlank()
            val hasEndCardResource = !endCard?.resource.isNullOrBlank()
            val hasOptOutResource = !optOut?.url.isNullOrBlank()

            return hasVideoResource || hasEndCardResource || hasOptOutResource
        }

}
