/*
 * Sends an application-defined log line as an event beacon. sendApplicationLog drops blank input,
 * cuts the text to 100 characters and wraps it as a one-element JSON array holding the key
 * application_log. sendEvent chooses which CytazoEventTracker.sendApplicationLog overload to call:
 * the mediator-based one when the placement has a movie with a mediater that has ad info, and the
 * generic one otherwise. Any exception is swallowed.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

import org.json.JSONArray
import org.json.JSONObject

/**
 * イベントビーコンを使用して、アプリ独自のログを送信する
 *
 * 1度の呼び出しで上限100文字まで1つのログのみ送信するので、上限を大きく超えないようにすること
 */
object CytazoApplicationLogSender {
    /**
     * sendApplicationLogメソッド
     *
     * アプリ独自のログをサーバに送信する
     *
     * ここでログの送信をやっているだけで、適切なタイミングで呼ぶのは呼び出し側の実装次第
     * 1度の呼び出しで上限100文字まで1つのログのみ送信するので、上限を大きく超えないようにすること
     *
     * @param log 送信するアプリ独自のログ
     * @param moviePlacementId 対応するmoviePlacementID
     */
    @JvmStatic
    fun sendApplicationLog(log: String, moviePlacementId: String? = null) {
        // Blank or whitespace-only logs are dropped without sending anything.
        if (log.isNotBlank()) {
            // ログの文字数は100文字に制限する
            try {
                var sendData = log
                // Example: a 250-character log is sent as its first 100 characters; a
                // 100-character log is sent unchanged.
                if (log.length > 100) {
                    sendData = log.substring(0, 100)
                }

                // ログをJSONArrayで送信する
                val eventInfo = JSONArray()
                val valueMap = JSONObject().put("key", "application_log").put("value", sendData)
                eventInfo.put(valueMap)

                sendEvent(eventInfo, moviePlacementId)
            } catch (e: Exception) { }
        }
    }

    /**
     * Returns the tracker's result, or false if anything throws.
     */
    internal fun sendEvent(eventInfo: JSONArray, moviePlacementId: String? = null, addTime: Long? = null): Boolean {
        try {
            val firstMovie = CytazoSdk.mMovieMap[moviePlacementId]
            firstMovie?.let { movie ->
                movie.mMediater?.let { mediater ->
                    if (mediater.mGetInfo?.adInfo != null) {
                        val adnetworkKey = null
                        return CytazoEventTracker.sendApplicationLog(mediater, adnetworkKey, eventInfo, moviePlacementId, addTime)
                    }
                }
            }
            // Reached when there is no movie for the placement, no mediater, or no ad info.
            return CytazoEventTracker.sendApplicationLog(eventInfo, moviePlacementId, addTime)
        } catch (e: Exception) {
            return false
        }
    }
}
