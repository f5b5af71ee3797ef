package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Lifecycle callbacks for the app-open ad. Prepare callbacks get only the app ID, which may be
 * null; play callbacks get AppOpenAdData.
 */
interface CytazoAppOpenAdListener {
    /**
     *! Called when finished preparation of AppOpenAd.
     */
    fun onPrepareSuccess(appId: String?)

    /**
     *! Called when an error occurs in the preparation of AppOpenAd.
     */
    fun onPrepareFailure(appId: String?, error: CytazoMovieError?)

    /**
     *! Called when AppOpenAd playback started.
     */
    fun onStartPlaying(adData: AppOpenAdData)

    /**
     *! Called when AppOpenAd playback failed.
     */
    fun onFailedPlaying(adData: AppOpenAdData, error: CytazoMovieError?)

    /**
     *! Called when AppOpenAd playback ended or cancelled.
     */
    fun onAdClose(adData: AppOpenAdData)
}
