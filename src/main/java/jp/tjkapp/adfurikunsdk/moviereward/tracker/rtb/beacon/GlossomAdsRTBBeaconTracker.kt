/*
 * Fills in the macros of an RTB beacon URL, then hands the URL to the base tracker, which is set
 * up for POST with the retry values from GlossomAdsBeaconConfig.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon

import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsBeaconConfig
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * GlossomAdsRTBBeaconTracker
 *
 * RTB広告のビーコンを送信するトラッカー
 *
 */
class GlossomAdsRTBBeaconTracker : GlossomAdsEventTrackerBase(
    GlossomAdsEventTrackerBase.TrackerType.BEACON,
        "GlossomAdsLibrary_Beacon", "beacon", "glossomAdsLibraryBeacon",
        10, GlossomAdsBeaconConfig.RETRY_INTERVAL, GlossomAdsBeaconConfig.MAX_RETRY_COUNT,
        GlossomAdsLoader.HttpMethod.POST
) {

    /**
     * ビーコンを送信する
     *
     * @param url ビーコンURL
     * @param uniqueId 送信に用いるID
     * @param body 送信ボディ
     */
    fun sendEvent(url: String, uniqueId: String, body: String) {
        var beaconUrl = url
        // For example, a random 4321 becomes 00004321; the largest value in the range already has
        // eight digits.
        beaconUrl = beaconUrl.replace("[CACHEBUSTING]", (0..99999999).random().toString().padStart(8, '0'))

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        sdf.timeZone = TimeZone.getDefault()
        val dateTime = sdf.format(Date())
        // The Z pattern gives an offset such as +0900, which the regex rewrites as +09:00.
        beaconUrl = beaconUrl.replace("[TIMESTAMP]", Regex("(\\+|-)(\\d{2})(\\d{2})\$").replace(dateTime, "$1$2:$3"))

        val sp = GlossomAdsPreferencesUtil.getSharedPreferences(CytazoSdk.appContext, "GlossomAdsLibrary")
        // Reads idfa_limit from the GlossomAdsLibrary preferences; a missing preference file or
        // key gives 0.
        val idfaLimit = if (sp?.getBoolean("idfa_limit", false) == true) "1" else "0"
        beaconUrl = beaconUrl.replace("[LIMITADTRACKING]", idfaLimit)

        // Passes the expanded URL, the body and uniqueId to the base sendEvent, with 0 as the last
        // argument.
        sendEvent(beaconUrl, body, uniqueId, 0)
    }
}
