/*
 * Adapts the platform back callback to the ad activity, so every back event dispatched to this
 * callback becomes a call to the activity's a().
 */
package app.ad.callbacks;

import com.elvovia.ad.AdActivity;

// Forwards back navigation to the ad activity
public final class BackInvokedAdapter implements android.window.OnBackInvokedCallback {

    public final AdActivity activity;

    public BackInvokedAdapter(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        activity.a();
    }
}
