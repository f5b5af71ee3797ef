// Part of the stand-in for the ad mediation SDK's AdNetworkWorker (not served), in Kotlin because the
// workers call these with Kotlin's named and default arguments: a failed load sent to the event tracker,
// and a failed play reported to the worker's listener.
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

import org.json.JSONArray
import org.json.JSONObject

fun AdNetworkWorker.sendLoadFail(adNetworkKey: String, errorCode: Int, errorMessage: String? = null, isLoadError: Boolean = false) {
    val info = JSONArray()
        .put(JSONObject().put("key", "error_code").put("value", errorCode.toString()))
        .put(JSONObject().put("key", "is_load_error").put("value", isLoadError.toString()))
    errorMessage?.let { info.put(JSONObject().put("key", "error_message").put("value", it)) }
    CytazoEventTracker.sendInfo(mediator, "load_fail", info, adNetworkKey)
}

fun AdNetworkWorker.notifyFailedPlaying(
    errorCode: Int = 0,
    errorMessage: String = "",
    adNetworkErrorType: Int = 0,
    errorType: CytazoMovieError.MovieErrorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR
) {
    notifyPlayFail(errorCode, errorMessage, adNetworkErrorType, errorType)
}
