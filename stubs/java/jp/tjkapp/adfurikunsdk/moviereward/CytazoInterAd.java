// Stand-in for the ad mediation SDK's CytazoInterAd (not served): the screen of an in-house interstitial
// ad. Showing the downloaded content is not rebuilt; closing the screen reports the close to its worker.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class CytazoInterAd extends Activity {
    /** The worker whose ad is shown, set before the screen starts. */
    public static AdNetworkWorker sAdNetworkWorker;

    public void onClose() {
        AdNetworkWorker worker = sAdNetworkWorker;
        sAdNetworkWorker = null;
        if (worker != null) {
            worker.notifyAdClose();
        }
    }
}
