// Part of the stand-in for the ad mediation SDK's AdNetworkWorker (not served), in Kotlin because some
// workers call these with Kotlin's named arguments, which a Java method cannot take: the same failed load
// and failed play reports as the Java members they hand on to.
package jp.tjkapp.adfurikunsdk.moviereward

fun AdNetworkWorker.sendLoadFail(adNetworkKey: String, errorCode: Int, errorMessage: String? = null, isLoadError: Boolean = false) {
    sendLoadFail(adNetworkKey, errorCode, errorMessage, isLoadError)
}

fun AdNetworkWorker.notifyFailedPlaying(
    errorCode: Int = 0,
    errorMessage: String = "",
    adNetworkErrorType: Int = 0,
    errorType: CytazoMovieError.MovieErrorType = CytazoMovieError.MovieErrorType.INTERNAL_ERROR
) {
    notifyFailedPlaying(errorCode, errorMessage, adNetworkErrorType, errorType)
}
