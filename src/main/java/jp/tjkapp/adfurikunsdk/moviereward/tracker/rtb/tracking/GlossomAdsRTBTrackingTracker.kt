/*
 * Fills the [CACHEBUSTING], [TIMESTAMP] and [LIMITADTRACKING] macros in a tracking URL and hands
 * the result to the base tracker. The base tracker is set up for GET requests with the tracking
 * retry settings. Null or blank URLs are ignored.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsTrackingConfig
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

internal class GlossomAdsRTBTrackingTracker : GlossomAdsEventTrackerBase(
    GlossomAdsEventTrackerBase.TrackerType.TRACKING,
    "GlossomAdsLibrary_Tracking",
    "tracking",
    "glossomAdsLibraryTracking",
    RETRY_COUNT_NORMAL_TRACKER,
    GlossomAdsTrackingConfig.RETRY_INTERVAL, GlossomAdsTrackingConfig.MAX_RETRY_COUNT,
    GlossomAdsLoader.HttpMethod.GET
) {

    companion object {
        private const val RETRY_COUNT_NORMAL_TRACKER = 10
    }

    fun sendEvent(url: String?, tag: String? = null) {
        url?.let { inUrl ->
            if (inUrl.isNotBlank()) {
                // CACHEBUSTING
                val cacheBustingNum = (0..99999999).random()
                // The random value has at most eight digits and is padded on the left with zeros,
                // so 4213 becomes 00004213. Every occurrence of the macro gets the same number.
                val cacheBustingNumStr =
                    cacheBustingNum.toString().padStart(8, '0')
                val urlCb = inUrl.replace("[CACHEBUSTING]", cacheBustingNumStr)

                // TIMESTAMP
                val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                // Uses local time with its offset. The regex below is anchored at the end, so only
                // the trailing offset changes: in UTC, ...T10:15:30.123+0000 becomes
                // ...T10:15:30.123+00:00.
                df.timeZone = TimeZone.getDefault()
                val timeStamp = df.format(Date())

                // insert a colon into the zone offset (+0900 -> +09:00)
                val regex = Regex("(\\+|-)(\\d{2})(\\d{2})$")
                val timeStampZone = timeStamp.replace(regex, "$1$2:$3")

                val urlTs = urlCb.replace("[TIMESTAMP]", timeStampZone)

                // LIMITADTRACKING
                val prefs = GlossomAdsPreferencesUtil.getSharedPreferences(
                    CytazoSdk.getAppContext(),
                    "GlossomAdsLibrary"
                )
                // Falls back to false when the preferences are unavailable, so the macro then
                // becomes 0.
                val isLimit =
                    prefs?.getBoolean("idfa_limit", false) ?: false

                val urlLimitAdTracking =
                    urlTs.replace("[LIMITADTRACKING]", if (isLimit) "1" else "0")

                // Passes the filled URL to the base class's three-argument sendEvent, with null as
                // the second argument and the caller's tag.
                sendEvent(urlLimitAdTracking, null, tag)
            }
        }
    }

}
