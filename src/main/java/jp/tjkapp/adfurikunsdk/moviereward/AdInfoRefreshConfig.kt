/*
 * Parses a refresh config JSON string into a new AdInfoRefreshConfig and stores it on the AdInfo,
 * and does nothing for null or blank input. Missing keys keep the defaults: an empty reason set,
 * updateDeliverySettings true and refreshDueAt 0. isNeedRefresh then compares refreshDueAt with
 * the current time in seconds.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Date
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import org.json.JSONException
import org.json.JSONObject

/**
 * リフレッシュ設定
 */
class AdInfoRefreshConfig {

    /**
     * A value in seconds; 0 or less means no refresh is due.
     */
    var refreshDueAt: Long = 0
    /**
     * Being a set, it drops repeated reasons: [1, 1, 2] is stored as {1, 2}.
     */
    var acceptableReasons: HashSet<Int> = HashSet()
    var updateDeliverySettings = true

    //refresh要求の検査
    val isNeedRefresh: Boolean
        get() = if (refreshDueAt <= 0) {
            false
        } else {
            (Date().time / 1000) >= refreshDueAt
        }

    companion object {

        /**
         * JSON(adInfoRefreshConfig)をパースして格納
         * @param appId
         * @param json 文字列のjson
         */
        fun getAdInfoRefreshConfig(
            appId: String,
            adInfo: AdInfo,
            json: String?
        ) {
            json?.let {
                if (it.isNotBlank()) {
                    //acceptable_reasons,update_delivery_settings,refresh_due_atをparse
                    try {
                        val jsonObject = JSONObject(json)

                        val adnetworkConfigInfo = AdInfoRefreshConfig()
                        if (jsonObject.has("acceptable_reasons")) {
                            val infoArray = jsonObject.getJSONArray("acceptable_reasons")
                            val infoArraySize = infoArray.length()
                            for (i in 0 until infoArraySize) {
                                // A non-integer element throws JSONException, which abandons the
                                // whole parse.
                                val reason = infoArray.getInt(i)
                                adnetworkConfigInfo.acceptableReasons.add(reason)
                            }
                        }
                        if (jsonObject.has("update_delivery_settings")) {
                            adnetworkConfigInfo.updateDeliverySettings = jsonObject.getBoolean("update_delivery_settings")
                        }
                        // The config is stored on adInfo only after every present key parses.
                        // Otherwise the catch runs, and the previous adInfoRefreshConfig stays in
                        // place.
                        if (jsonObject.has("refresh_due_at")) {
                            adnetworkConfigInfo.refreshDueAt = jsonObject.getLong("refresh_due_at")
                        }

                        //adnetworkConfigInfoをadInfoにset
                        adInfo.adInfoRefreshConfig = adnetworkConfigInfo

                    } catch (e: JSONException) {
                        LogUtil.e("cytazo", "JSONException")
                        LogUtil.e("cytazo", e)
                        CytazoEventTracker.sendSevereError(
                            message = e.localizedMessage,
                            appId = appId
                        )
                    }

                }
            }
        }
    }
}
