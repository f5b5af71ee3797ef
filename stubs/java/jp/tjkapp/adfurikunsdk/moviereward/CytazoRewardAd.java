// Stand-in for the ad mediation SDK's CytazoRewardAd (not served): the screen of an in-house reward ad.
// Showing the downloaded content is not rebuilt: the screen reports a failed play to its worker and closes.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

public class CytazoRewardAd extends Activity {
    /** The worker whose ad is shown, set before the screen starts. */
    public static AdNetworkWorker_9998 sAdNetworkWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdNetworkWorker_9998 worker = sAdNetworkWorker;
        sAdNetworkWorker = null;
        if (worker != null) {
            worker.failedPlaying(0, "in-house ad screen is not available");
        }
        finish();
    }
}
