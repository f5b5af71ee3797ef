/*
 * Parses a JSON string of ad network init settings into a new AdInfoInitSettings and stores it on
 * the given AdInfo, and does nothing when the string is null or blank. Each object in the
 * adnetwork_params array becomes an AdNetworkParam keyed by its adnetwork_key. A top-level timeout
 * key overrides the default. A JSONException is logged and reported with the app id through
 * CytazoEventTracker instead of being thrown.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import org.json.JSONException
import org.json.JSONObject

/**
 * アドネットワークの初期化設定
 */
class AdInfoInitSettings {

    /**
     * Stays 3000 unless the parsed JSON has a top-level timeout integer.
     */
    var timeout: Int = 3000

    //adnetworkSettingsInfoのマップ: key=adnetwork_key
    val adNetworkParams = HashMap<String, AdNetworkParam>()


    class AdNetworkParam {
        // An entry with no type key keeps "rtb".
        var type: String = "rtb"
        //adnetworkKey
        var adNetworkKey: String = ""
        //GDPRFlag
        var isGdprConsentRequired: Boolean = false
        //adnetworkCustomMap: key,value
        var customParams: HashMap<String, String>? = null
    }

    companion object {

        /**
         * JSON(adInfoInitSettings)をパースして格納
         * @param appId
         * @param adInfo AdInfo
         * @param json 文字列のjson
         */
        fun getAdInfoInitSettings(
            appId: String,
            adInfo: AdInfo,
            json: String?
        ) {
            json?.let {
                if (it.isNotBlank()) {
                    // A fresh object is built on each call, so a successful parse replaces the
                    // earlier settings entirely instead of merging with them.
                    val adnetworkConfigInfo = AdInfoInitSettings()

                    //adnetwork_params,timeoutをparse
                    try {
                        val jsonObject = JSONObject(json)

                        //adnetworkSettingsInfoListをparse
                        if (jsonObject.has("adnetwork_params")) {
                            val infoArray = jsonObject.getJSONArray("adnetwork_params")
                            val infoArraySize = infoArray.length()
                            for (i in 0 until infoArraySize) {
                                val infoJsonObject = infoArray.getJSONObject(i)
                                val param = AdNetworkParam()

                                if (infoJsonObject.has("type")) {
                                    param.type = infoJsonObject.getString("type") ?: ""
                                }

                                if (infoJsonObject.has("adnetwork_key")) {
                                    param.adNetworkKey = infoJsonObject.getString("adnetwork_key") ?: ""
                                }

                                if (infoJsonObject.has("gdpr_consent_required")) {
                                    param.isGdprConsentRequired = infoJsonObject.getBoolean("gdpr_consent_required")
                                }

                                if (infoJsonObject.has("custom")) {
                                    val customJsonObject = infoJsonObject.getJSONObject("custom")
                                    // The map is created only when a custom object is present, so
                                    // customParams stays null for entries without one.
                                    if (param.customParams == null) {
                                        param.customParams = HashMap()
                                    }
                                    for (key in customJsonObject.keys()) {
                                        val value = customJsonObject.getString(key)
                                        param.customParams?.put(key, value)
                                    }
                                }
                                // Entries are keyed by adNetworkKey, so an entry with no
                                // adnetwork_key goes under "". When two entries share a key, the
                                // later one wins: two entries keyed "X" leave only the second.
                                adnetworkConfigInfo.adNetworkParams[param.adNetworkKey] = param
                            }
                        }

                        // A parse error anywhere, including here, jumps to the catch before the
                        // assignment below. The partly filled object is then dropped, and adInfo
                        // keeps its previous settings.
                        if (jsonObject.has("timeout")) {
                            adnetworkConfigInfo.timeout = jsonObject.getInt("timeout")
                        }

                        //adnetworkConfigInfoをadInfoにset
                        adInfo.adInfoInitSettings = adnetworkConfigInfo

                    } catch (e: JSONException) {
                        // The error is only logged and reported here, so the caller gets no return
                        // value or exception to show that parsing failed.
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
