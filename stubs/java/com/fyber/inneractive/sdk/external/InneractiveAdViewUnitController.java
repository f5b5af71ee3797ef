// Stand-in for Fyber's InneractiveAdViewUnitController (not served: ad network): shows a spot's banner
// in the view it is bound to, with its events listener.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;
    private ViewGroup boundView;

    public InneractiveAdViewEventsListener getEventsListener() {
        return eventsListener;
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }

    public void bindView(ViewGroup view) {
        boundView = view;
    }
}
