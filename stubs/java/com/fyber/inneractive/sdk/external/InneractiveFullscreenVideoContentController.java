// Stand-in for Fyber's InneractiveFullscreenVideoContentController (not served: ad network): the video
// part of a full-screen ad and the listener of its playback.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    private VideoContentListener eventsListener;

    public void setEventsListener(VideoContentListener listener) {
        eventsListener = listener;
    }

    public void destroy() {
        eventsListener = null;
    }
}
