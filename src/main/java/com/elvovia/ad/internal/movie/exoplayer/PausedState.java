/*
 * State after playback is paused. Resume restarts the player, arms a fresh stall check when a
 * timeout is configured, reports the resume and moves to PlayingState. A repeated pause keeps this
 * instance, and a ready event posts a view load, reports playing and moves to LoadingState.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.LoadViewTask;
import com.elvovia.ad.internal.view.PlayerView;

public final class PausedState extends AbstractPlayerState {
    public PausedState(
            @NonNull PlayerResourceBuilder resourceBuilder,
            @NonNull PlayerStateListener playerStateListener,
            @NonNull PlayerCallback callback) {
        super(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState resume() {
        playerStateListener.player.play();
        // The old check is removed before a new one is stored, so only one repost chain runs; e.g.
        // a 3000 ms timeout at uptime 10000 gives a deadline of 13000.
        playerStateListener.cancelStallCheck();
        if (playerStateListener.stallTimeoutMillis != null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            long deadlineMillis = playerStateListener.stallTimeoutMillis + uptimeMillis;
            // The check is stored before the first checkStall call so cancelStallCheck can find
            // its token later.
            playerStateListener.checkStall(playerStateListener.pendingStallCheck = new StallCheck(deadlineMillis));
        }
        callback.onResumed(currentTimeMillis());
        return new PlayingState(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState pause() {
        return this;
    }

    @Override
    @NonNull
    public final PlayerState onReady() {
        PlayerView view = playerStateListener.view;
        view.handler.post(new LoadViewTask(view));
        callback.onPlaying(currentTimeMillis());
        return new LoadingState(resourceBuilder, playerStateListener, callback);
    }
}
