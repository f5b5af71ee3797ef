/*
 * Holds debug switches and manually set ad network information keyed by app ID, and reports
 * changes through CytazoEventTracker.sendSevereError. forceSendEvent and setAdNetworkInformation
 * send at once when a destination exists. When none exists, they set a severe flag to record that
 * nothing was sent. forceStop resets every flag and the map. removeAllCaches and resetFrequency
 * delete stored data through FileUtil and then send a severe error.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * デバッグ用ユーティリティクラス。
 */
object CytazoDebugUtility {

    internal var isForceSendEvent: Boolean = false
    internal var isForceSendEventSevere: Boolean = false
    internal var isAdNetworkInformationSevere: Boolean = false
    /**
     * Maps app ID to a map from ad network key to an integer value.
     */
    internal val adNetworkInfoMap = HashMap<String, HashMap<String, Int>>()

    /**
     * clearAdNetworkInformationメソッド
     *
     * APID単位でAdNetwork補助用の情報を消去します。
     *
     * @param appId 対象APP ID
     */
    @JvmStatic
    fun clearAdNetworkInformation(appId: String) {
        // A blank ID changes nothing; otherwise the pending ad network information severe flag is
        // cleared too.
        if (appId.isNotBlank()) {
            adNetworkInfoMap.remove(appId)
            isAdNetworkInformationSevere = false
        }
    }

    /**
     * forceSendEventメソッド
     *
     * イベントを強制的に送信するフラグを立てます。
     * 有効なGetInfo情報が存在する場合は、severe errorイベントを送信します。
     */
    @JvmStatic
    fun forceSendEvent() {
        // The flag is set whether or not the severe event can be sent now.
        isForceSendEvent = true

        val lastMediator = CytazoEventTracker.mLatestMediator
        // Sending needs the latest mediator to have ad info; otherwise only the severe flag is
        // set.
        if (lastMediator?.mGetInfo?.adInfo != null) {
            isForceSendEventSevere = false
            CytazoEventTracker.sendSevereError(CytazoEventTracker.mLatestMediator, "force send event is on.")
        } else {
            isForceSendEventSevere = true
        }
    }

    /**
     * forceStopメソッド
     *
     * forceSendEvent等で立てたフラグと、設定済みのAdNetwork情報をリセットする。
     */
    @JvmStatic
    fun forceStop() {
        isForceSendEvent = false
        isForceSendEventSevere = false
        isAdNetworkInformationSevere = false
        adNetworkInfoMap.clear()
    }

    /**
     * removeAllCachesメソッド
     *
     * Adnetwork毎のキャッシュを削除する。
     * 本メソッド実行後はsevere errorイベントを送信します。
     */
    @JvmStatic
    fun removeAllCaches() {
        FileUtil.clearCacheData()

        CytazoEventTracker.sendSevereError(null, "removeAllCaches called")
    }

    /**
     * resetFrequencyメソッド
     *
     * 端末に保存されている再生回数情報を削除し、初期化する。
     * 本メソッド実行後はsevere errorイベントを送信します。
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun resetFrequency() {
        FileUtil.removePlaybackFrequencyInfo()
        FileUtil.removeInHouseAdLastImpDate()

        val eventInfo = JSONArray()
        eventInfo.put(JSONObject().put("key", "message").put("value", "frequency is reset"))
        // The message goes in as a one-element event array instead of a plain string argument.
        CytazoEventTracker.sendSevereError(null, null, null, null, null, eventInfo)
    }

    /**
     * setAdNetworkInformationメソッド
     *
     * Adnetwork毎の情報を手動で設定する。
     * severe errorイベントの送信先が設定されている場合は、severe errorイベントを送信します。
     *
     * @param appId アプリ ID
     * @param adNetworkInformation キー(AdNetworkKey)と値が格納されているマップ
     */
    @JvmStatic
    fun setAdNetworkInformation(appId: String, adNetworkInformation: HashMap<String, Int>) {
        // A blank ID or an empty map changes nothing.
        if (appId.isBlank() || adNetworkInformation.isEmpty()) {
            return
        }

        // Replaces any earlier entry for this app ID and keeps the caller's map object itself.
        adNetworkInfoMap[appId] = adNetworkInformation

        // A non-blank severe event URL for the app ID decides whether the event is sent now.
        if (FileUtil.getSevereEventUrl(appId).isNotBlank()) {
            isAdNetworkInformationSevere = false
            CytazoEventTracker.sendSevereError(null, "adnetwork information is set.", null, appId)
        } else {
            isAdNetworkInformationSevere = true
        }
    }

    /**
     * setAdNetworkInformationToPluginメソッド
     *
     * 値を文字列で受け取り、数値に変換してsetAdNetworkInformationに渡す。
     *
     * @param appId アプリ ID
     * @param adNetworkInformation キー(AdNetworkKey)と値が格納されているマップ
     */
    @JvmStatic
    fun setAdNetworkInformationToPlugin(appId: String, adNetworkInformation: HashMap<String, String>) {
        try {
            if (appId.isBlank() || adNetworkInformation.isEmpty()) {
                return
            }

            val adNetworkInformationInt = HashMap<String, Int>()
            for (adNetworkInformationPair in adNetworkInformation) {
                // A non-numeric value makes toInt throw, which is caught here, so nothing is
                // stored. For example, {"a":"3","b":"x"} sets nothing.
                adNetworkInformationInt[adNetworkInformationPair.key] = adNetworkInformationPair.value.toInt()
            }

            setAdNetworkInformation(appId, adNetworkInformationInt)
        } catch (e: Exception) {
        }
    }
}
