// Stand-in for the ad mediation SDK's CytazoLightAdBase (not served): what a light ad placement holds:
// its worker, its ad config fetch, its layout and the step that waits for its load timeout.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.view.ViewGroup;

public class CytazoLightAdBase {
    public LightAdWorker lightAdWorker;
    public GetInfo getInfo;
    public Runnable pendingRunnable;
    public Handler handler;
    public int timeoutState = -1;
    public ViewGroup adLayout;
    public String receivedValue;
}
