/*
 * Shows the seconds left of the ad's video in its countdown text, then posts itself again one
 * second later on the ad's handler, so one posted instance keeps the countdown ticking.
 */
package androidx.activity;

import android.media.MediaPlayer;

import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbVideo;

/**
 * Countdown of the RTB ad screen: each second shows the seconds left of the video and runs again.
 */
public final class g_2 implements Runnable {
    public final Object target;
    public final RtbVideo video;
    public final int duration;
    public final int type;

    public g_2(Object target, RtbVideo video, int duration, int type) {
        this.target = target;
        this.video = video;
        this.duration = duration;
        this.type = type;
    }

    @Override
    public final void run() {
        // target must be a CytazoRTBAd, or this cast throws ClassCastException.
        CytazoRTBAd ad = (CytazoRTBAd) target;
        MediaPlayer player = ad.mediaPlayer;
        // Example: duration 30 and position 12,500 ms give 12,500 / 1000 = 12 by integer division,
        // so 18 is shown. With no player, the full duration is shown.
        int left = duration - (player != null ? player.getCurrentPosition() / 1000 : 0);
        if (ad.countdownText != null) {
            // Past the end, for example at 32 s of a 30 s video, left is -2 and 0 is shown.
            ad.countdownText.setText(String.valueOf(Math.max(left, 0)));
        }
        if (ad.handler != null) {
            // Rescheduling depends only on the handler being non-null, so the countdown stops only
            // when this runnable is removed from the handler or the field is cleared.
            ad.handler.postDelayed(this, 1000);
        }
    }
}
