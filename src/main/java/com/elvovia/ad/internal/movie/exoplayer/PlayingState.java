/*
 * State while playback has been requested. A ready event starts the player, posts the view start,
 * reports playing and moves to PreparedState, while pause stops the player, posts the view pause
 * and moves to PausedState. Going to the background reports a pause before the shared handling,
 * and a repeated resume keeps this instance.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.PauseViewTask;
import com.elvovia.ad.internal.view.PlayerView;
import com.elvovia.ad.internal.view.StartViewTask;

public final class PlayingState extends AbstractPlayerState {
    public PlayingState(
            @NonNull PlayerResourceBuilder resourceBuilder,
            @NonNull PlayerStateListener playerStateListener,
            @NonNull PlayerCallback callback) {
        super(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState onReady() {
        // Once ready, the stall check armed by start or resume is no longer needed and is removed
        // before play.
        playerStateListener.cancelStallCheck();
        playerStateListener.player.play();
        PlayerView view = playerStateListener.view;
        view.handler.post(new StartViewTask(view));
        callback.onPlaying(currentTimeMillis());
        return new PreparedState(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState pause() {
        // Cancelled before pausing so the paused time is not counted as a stall.
        playerStateListener.cancelStallCheck();
        playerStateListener.player.pause();
        PlayerView view = playerStateListener.view;
        view.handler.post(new PauseViewTask(view));
        callback.onPaused(currentTimeMillis());
        return new PausedState(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState enterBackground() {
        // The pause is reported here first; the next state then comes from the superclass.
        callback.onPaused(currentTimeMillis());
        return super.enterBackground();
    }

    @Override
    @NonNull
    public final PlayerState resume() {
        return this;
    }
}
