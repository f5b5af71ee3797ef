// Stand-in for the ad mediation SDK's CytazoLightAdBase (not served): what a light ad placement holds:
// its worker, its ad config fetch, the layout its ad shows in, the play waiting for a load, and the step
// that waits for its load timeout.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CytazoLightAdBase {
    public String appId = "";
    public int adType;
    public int width;
    public int height;
    public LightAdWorker lightAdWorker;
    public GetInfo getInfo;
    public Runnable pendingRunnable;
    public Handler handler;
    public int timeoutState = -1;
    public ViewGroup adLayout;
    /** The user agent the placement's requests carry. */
    public String receivedValue;
    public Bundle mAdCustomEvent;
    public final ArrayList<AdNetworkError> mADNWErrorList = new ArrayList<>();
    /** A play asked for before the ad was ready. */
    public Object pendingPlay;

    public LightAdWorker getMWorker() {
        return lightAdWorker;
    }

    public GetInfo getMGetInfo() {
        return getInfo;
    }

    public String getMUserAgent() {
        return receivedValue;
    }

    public ViewGroup getMParentLayout() {
        return adLayout;
    }

    public void setLayoutParams() {
        if (adLayout != null) {
            adLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }
}
