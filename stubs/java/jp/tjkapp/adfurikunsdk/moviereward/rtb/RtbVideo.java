// Stand-in for the ad mediation SDK's RtbVideo (not served): the video of an in-house (RTB) ad, as far as
// its media file of the wanted quality.
package jp.tjkapp.adfurikunsdk.moviereward.rtb;

import org.json.JSONObject;

public class RtbVideo {
    private RtbMedia media;

    public RtbMedia getMedia() {
        return media;
    }

    public static RtbVideo getRtbVideo(String json, String quality) {
        RtbVideo video = new RtbVideo();
        if (json != null && !json.trim().isEmpty()) {
            try {
                JSONObject media = new JSONObject(json).optJSONObject("media");
                video.media = RtbMedia.Companion.getRtbMedia(media != null ? media.toString() : null, quality);
            } catch (org.json.JSONException e) {
            }
        }
        return video;
    }
}
