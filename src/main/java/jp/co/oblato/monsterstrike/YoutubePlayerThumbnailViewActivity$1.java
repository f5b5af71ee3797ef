package jp.co.oblato.monsterstrike;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

class YoutubePlayerThumbnailViewActivity$1
			implements YouTubePlayer.OnInitializedListener {
	public final YoutubePlayerFragmentCustom fragment;

	public YoutubePlayerThumbnailViewActivity$1(YoutubePlayerFragmentCustom fragment) {
		this.fragment = fragment;
	}

	public final void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		// Cleared so other code never cues a player that failed to initialize.
		this.fragment.player = null;
		if (!result.equals(YouTubeInitializationResult.SUCCESS)) {
			YoutubePlayerThumbnailViewActivity.execWebBrowser();
		}
	}

	public final void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// Stored before cueing so the list click listener can cue directly from now on.
		this.fragment.player = player;
		player.setFullscreenControlFlags(5);
		this.fragment.player.setShowFullscreenButton(true);
		// A restored player keeps its own state. Otherwise, the id chosen in onCreate or by a
		// click made before init is cued.
		if (!wasRestored) {
			String videoId = this.fragment.videoId;
			if ((videoId != null) && (!videoId.isEmpty())) {
				player.cueVideo(this.fragment.videoId);
			}
		}
	}
}
