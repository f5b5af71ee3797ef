/*
 * On a click, the browser is opened before any tracking is sent. Tracking is skipped while no RTB
 * worker is set, and that does not stop the browser from opening.
 */
package com.google.android.material.snackbar;

import android.view.View;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker_Rtb;
import jp.tjkapp.adfurikunsdk.moviereward.Util;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbTrackingEventType;

/**
 * Click on the RTB ad's video (type 1): opens its click-through URL in the browser and reports the click.
 */
public final class a_2 implements View.OnClickListener {
    public final int type;
    public final Object target;
    /**
     * Held as an Object. It must be a String by the time of the click, or the cast below throws
     * ClassCastException.
     */
    public final Object url;

    public a_2(int type, Object target, Object url) {
        this.type = type;
        this.target = target;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        Util.openExternalBrowser((String) url);
        // The static worker is read at click time, so a worker set after this listener was made is
        // still used.
        AdNetworkWorker_Rtb worker = CytazoRTBAd.sAdNetworkWorker;
        if (worker != null) {
            worker.sendTracking(RtbTrackingEventType.CLICK_VIDEO);
        }
    }
}
