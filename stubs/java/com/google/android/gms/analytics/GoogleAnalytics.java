// Stand-in for Google Analytics v4 (play-services-analytics, not served): one instance per
// application that makes trackers and keeps their hits until dispatchLocalHits sends them.
// There is no collection server: a dispatched hit is written to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    final Context context;
    final List<Map<String, String>> localHits = new ArrayList<>();
    final List<Map<String, String>> dispatchedHits = new ArrayList<>();
    private final Logger logger = new Logger() {
        private int level = LogLevel.WARNING;

        @Override
        public void setLogLevel(int level) {
            this.level = level;
        }

        @Override
        public int getLogLevel() {
            return level;
        }
    };

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // A new instance takes the place of the old one whenever the application context differs,
        // and the old instance's queued hits go with it. The library keeps one instance per
        // process.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    // Reads the tracker's settings (ga_trackingId and the like) from an XML resource.
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(this, null);
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    String name = parser.getAttributeValue(null, "name");
                    if (name != null && parser.next() == XmlResourceParser.TEXT) {
                        tracker.set("&" + name, parser.getText().trim());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("GAv4", "tracker configuration could not be read", e);
        }
        String trackingId = tracker.get("&ga_trackingId");
        if (trackingId != null) {
            tracker.set("&tid", trackingId);
        }
        return tracker;
    }

    /**
     * Hits leave the queue only when this is called. The library also dispatches queued hits by
     * itself at intervals.
     */
    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : localHits) {
            if (logger.getLogLevel() <= Logger.LogLevel.INFO) {
                Log.i("GAv4", "dispatch " + hit);
            }
            dispatchedHits.add(hit);
        }
        localHits.clear();
    }

    synchronized void queue(Map<String, String> hit) {
        if (logger.getLogLevel() <= Logger.LogLevel.VERBOSE) {
            Log.v("GAv4", "hit " + hit);
        }
        localHits.add(hit);
    }
}
