// Stand-in for the ad mediation SDK's RtbTracking (not served): the tracking URLs of an in-house (RTB) ad's
// video or end card, by event.
package jp.tjkapp.adfurikunsdk.moviereward.rtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtbTracking {
    private final HashMap<String, List<String>> urls = new HashMap<>();

    public static RtbTracking getRtbTrackingEndCard(String json) {
        RtbTracking tracking = new RtbTracking();
        if (json != null && !json.trim().isEmpty()) {
            try {
                JSONObject events = new JSONObject(json);
                for (Iterator<String> keys = events.keys(); keys.hasNext(); ) {
                    String event = keys.next();
                    JSONArray list = events.optJSONArray(event);
                    List<String> eventUrls = new ArrayList<>();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        eventUrls.add(list.getString(i));
                    }
                    tracking.urls.put(event, eventUrls);
                }
            } catch (org.json.JSONException e) {
            }
        }
        return tracking;
    }

    private List<String> get(String event) {
        return urls.get(event);
    }

    public List<String> getCreativeView() {
        return get("creativeView");
    }

    public List<String> getClick() {
        return get("click");
    }

    public List<String> getMute() {
        return get("mute");
    }

    public List<String> getUnMute() {
        return get("unmute");
    }

    public List<String> getPause() {
        return get("pause");
    }

    public List<String> getResume() {
        return get("resume");
    }

    public List<String> getSkip() {
        return get("skip");
    }

    public List<String> getLoaded() {
        return get("loaded");
    }

    public List<String> getStart() {
        return get("start");
    }

    public List<String> getComplete() {
        return get("complete");
    }

    public List<String> getClose() {
        return get("closeLinear");
    }
}
