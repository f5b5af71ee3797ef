// Stand-in for the ad mediation SDK's GlossomAdsFailedRTBTrackingTracker (not served): a second file-backed
// tracking queue ("tracking_failed") that sends again the tracking URLs the first tracker gave up on.
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking;

import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader;
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase;

public class GlossomAdsFailedRTBTrackingTracker extends GlossomAdsEventTrackerBase {
    public GlossomAdsFailedRTBTrackingTracker() {
        super(TrackerType.TRACKING, "GlossomAdsLibrary_FailedTracking", "tracking_failed", "glossomAdsLibraryFailedTracking",
                2, 2, 4, GlossomAdsLoader.HttpMethod.GET);
    }

    public void enqueue(String url, String uniqueId, int retryCount, String pramString, int bodyCompression) {
        sendEvent(url, pramString, uniqueId, bodyCompression);
    }
}
