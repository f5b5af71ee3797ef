// Stand-in for the ad mediation SDK's RtbVideo (not served): the video of an in-house (RTB) ad: its media
// file of the wanted quality, its length, click-through, tracking URLs and the file it was downloaded to.
package jp.tjkapp.adfurikunsdk.moviereward.rtb;

import java.io.File;

import org.json.JSONObject;

public class RtbVideo {
    private RtbMedia media;
    private Integer duration;
    private String clickThrough;
    private RtbTracking tracking;
    private File dlVideoPath;

    public RtbMedia getMedia() {
        return media;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public RtbTracking getTracking() {
        return tracking;
    }

    public File getDlVideoPath() {
        return dlVideoPath;
    }

    public void setDlVideoPath(File path) {
        dlVideoPath = path;
    }

    /** The path is kept only for the file of this video's media url. */
    public void setDlVideoPath(File path, String contentUrl) {
        if (media != null && media.getUrl() != null && contentUrl != null && media.getUrl().startsWith(contentUrl)) {
            dlVideoPath = path;
        }
    }

    public boolean isValid() {
        return dlVideoPath != null && dlVideoPath.isFile();
    }

    public static RtbVideo getRtbVideo(String json, String quality) {
        RtbVideo video = new RtbVideo();
        if (json != null && !json.trim().isEmpty()) {
            try {
                JSONObject jo = new JSONObject(json);
                JSONObject media = jo.optJSONObject("media");
                video.media = RtbMedia.Companion.getRtbMedia(media != null ? media.toString() : null, quality);
                video.duration = jo.has("duration") ? jo.getInt("duration") : null;
                video.clickThrough = jo.optString("click_through", null);
                JSONObject tracking = jo.optJSONObject("tracking");
                video.tracking = RtbTracking.getRtbTrackingEndCard(tracking != null ? tracking.toString() : null);
            } catch (org.json.JSONException e) {
            }
        }
        return video;
    }
}
