// Stand-in for the ad mediation SDK's AdInfoEvent (not served): one event kind of an ad config, with the
// URL its events go to.
package jp.tjkapp.adfurikunsdk.moviereward;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfoEvent {
    public enum EventType {
        APP_INIT("app_init"),
        AD_LOAD("ad_load"),
        AD_LOOKUP("ad_lookup"),
        AD_READY("ad_ready"),
        AD_FILL("ad_fill"),
        VIDEO_IMPRESSION("video_impression"),
        VIDEO_ERROR("video_error"),
        VIDEO_CLOSE("video_close"),
        VIDEO_FINISH("video_finish"),
        AD_NOFILL("ad_nofill"),
        INFO("info"),
        DEBUG("debug"),
        SEVERE("severe");

        private final String key;

        EventType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final String url;
    private final int valid;
    private int interval;

    public AdInfoEvent(String url, int valid) {
        this.url = url;
        this.valid = valid;
    }

    public String getUrl() {
        return url;
    }

    public int isValid() {
        return valid;
    }

    /** Seconds between two reports of the event. */
    public int getInterval() {
        return interval;
    }

    /** Reads the config's "events": a list of {type, url, valid, interval}. */
    static void getAdInfoEvent(String appId, AdInfo adInfo, String json) throws org.json.JSONException {
        JSONArray events = new JSONArray(json);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            AdInfoEvent adInfoEvent = new AdInfoEvent(event.optString("url"), event.optInt("valid", 1));
            adInfoEvent.interval = event.optInt("interval");
            adInfo.getAdInfoEventMap().put(event.getString("type"), adInfoEvent);
        }
    }
}
