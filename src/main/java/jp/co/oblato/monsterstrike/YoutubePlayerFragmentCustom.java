/*
 * Player fragment that keeps the chosen video ID and the initialized player in public fields for
 * the thumbnail activity and its listeners, logs creation, and releases the player on destroy.
 */
package jp.co.oblato.monsterstrike;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class YoutubePlayerFragmentCustom extends YouTubePlayerFragment {
    public String videoId;
    public YouTubePlayer player;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerFragmentCustom create.");
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerFragmentCustom destroy.");
        // The player is null before initialization finishes and after a failed one.
        if (this.player != null) {
            this.player.release();
        }
        super.onDestroy();
    }
}
