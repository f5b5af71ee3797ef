// Stand-in for the ad mediation SDK's ApiAccessUtil (not served): the in-house (RTB) ad server's ad
// request url and its win notice. That server is the setting "cytazo.server" (this machine).
package jp.tjkapp.adfurikunsdk.moviereward

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

object ApiAccessUtil {
    class WebAPIResult(val returnCode: Int, val errorMessage: String)

    val rtbAdUrl: String
        get() = (System.getProperty("cytazo.server") ?: "http://localhost:0") + "/rtb/"

    fun callWinAPI(url: String, infoId: String, chainId: String, loadId: String, sessionId: String,
                   rtbCache: BaseMediatorCommon.RtbCache?, option: String?): WebAPIResult {
        return try {
            val body = JSONObject().put("info_id", infoId).put("chain_id", chainId).put("load_id", loadId)
                .put("session_id", sessionId).put("option", option ?: "")
            rtbCache?.let { body.put("rtb_cache", JSONObject().put("hint", it.hint).put("adnetwork_key", it.adNetworkKey).put("timestamp", it.timestamp)) }
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            WebAPIResult(connection.responseCode, connection.responseMessage ?: "")
        } catch (e: Exception) {
            WebAPIResult(0, e.toString())
        }
    }
}
