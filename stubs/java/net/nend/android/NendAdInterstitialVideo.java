// Stand-in for nend's NendAdInterstitialVideo (not served: ad network): an interstitial video ad.
package net.nend.android;

import android.content.Context;

public class NendAdInterstitialVideo extends NendAdVideo {
    private boolean muteStartPlaying;

    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }

    public void setMuteStartPlaying(boolean mute) {
        muteStartPlaying = mute;
    }
}
