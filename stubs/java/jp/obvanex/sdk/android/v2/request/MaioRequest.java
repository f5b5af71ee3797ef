// Stand-in for the maio SDK's MaioRequest (not served: ad network): the zone an ad is asked for, and
// whether it is a test request.
package jp.obvanex.sdk.android.v2.request;

public class MaioRequest {
    private final String zoneId;
    private final boolean testMode;

    public MaioRequest(String zoneId, boolean testMode) {
        this.zoneId = zoneId;
        this.testMode = testMode;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean getTestMode() {
        return testMode;
    }
}
