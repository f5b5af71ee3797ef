// Stand-in for the ad mediation SDK's GlossomAdsFailedRTBBeaconTracker (not served): a second file-backed
// beacon queue ("beacon_failed") that sends again the beacons the first tracker gave up on.
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon;

import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader;
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase;

public class GlossomAdsFailedRTBBeaconTracker extends GlossomAdsEventTrackerBase {
    public GlossomAdsFailedRTBBeaconTracker() {
        super(TrackerType.BEACON, "GlossomAdsLibrary_FailedBeacon", "beacon_failed", "glossomAdsLibraryFailedBeacon",
                10, 2, 4, GlossomAdsLoader.HttpMethod.POST);
    }

    public void enqueue(String url, String uniqueId, int retryCount, String pramString, int bodyCompression) {
        sendEvent(url, pramString, uniqueId, bodyCompression);
    }
}
