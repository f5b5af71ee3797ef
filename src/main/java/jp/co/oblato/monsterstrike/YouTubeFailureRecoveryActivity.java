/*
 * Base activity for a YouTube player. When a result arrives for RECOVERY_DIALOG_REQUEST, it
 * initializes the player view supplied by the subclass again, using the shared API key and itself
 * as the listener.
 */
package jp.co.oblato.monsterstrike;

import android.content.Intent;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization
			YouTubePlayerView playerview = getPlayerView();
			playerview.initialize(YoutubePlayerViewActivity.getYoutubeApiKey(), this);
		}
	}

	/**
	 * Subclasses return the view to initialize again; it must be non-null when a recovery result
	 * arrives.
	 */
	public abstract YouTubePlayerView getPlayerView();

}
