/*
 * Bundles a tracker, a URL and click details into one value; all three fields are final, set only
 * by the constructor.
 */
package jp.obnotia.vamp.player;

import java.net.URL;

import jp.obnotia.vamp.core.click.ClickInfo;
import jp.obnotia.vamp.core.tracking.Tracker;

public class EventTrackerEvent {

    private final Tracker tracker;
    private final URL url;
    private final ClickInfo clickInfo;

    /**
     * Stores arguments as passed, without null checks.
     */
    public EventTrackerEvent(Tracker tracker, URL url, ClickInfo clickInfo) {
        this.tracker = tracker;
        this.url = url;
        this.clickInfo = clickInfo;
    }

    public ClickInfo getClickInfo() {
        return clickInfo;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public URL getUrl() {
        return url;
    }
}
