/*
 * State once the player is ready. Start arms the stall watchdog and moves to PlayingState, pause
 * stops the player and returns to LoadingState, and stop captures position and mute, releases the
 * player and moves to StoppedState. A repeated resume keeps this instance, and going to the
 * background reports a pause before the shared handling.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.PauseViewTask;
import com.elvovia.ad.internal.view.PlayViewTask;
import com.elvovia.ad.internal.view.PlayerView;
import com.elvovia.ad.internal.view.ReleaseViewTask;

public final class PreparedState extends AbstractPlayerState {
    public PreparedState(
            @NonNull PlayerResourceBuilder resourceBuilder,
            @NonNull PlayerStateListener playerStateListener,
            @NonNull PlayerCallback callback) {
        super(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState start() {
        PlayerStateListener listener = playerStateListener;
        PlayerView view = listener.view;
        // Only the view task is posted and play is not called here; the player itself is started
        // by PlayingState.onReady.
        view.handler.post(new PlayViewTask(view));
        listener.cancelStallCheck();
        if (listener.stallTimeoutMillis != null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            // E.g. timeout 5000 at uptime 20000 gives deadline 25000; unless a ready event cancels
            // it first, the check reports a stall at its first run after 25000.
            long deadlineMillis = listener.stallTimeoutMillis + uptimeMillis;
            listener.checkStall(listener.pendingStallCheck = new StallCheck(deadlineMillis));
        }
        callback.onStarted(currentTimeMillis());
        return new PlayingState(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState resume() {
        return this;
    }

    @Override
    @NonNull
    public final PlayerState pause() {
        PlayerStateListener listener = playerStateListener;
        listener.cancelStallCheck();
        listener.player.pause();
        PlayerView view = listener.view;
        view.handler.post(new PauseViewTask(view));
        callback.onPaused(currentTimeMillis());
        // Pausing from here goes back to LoadingState, not to PausedState.
        return new LoadingState(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState enterBackground() {
        callback.onPaused(currentTimeMillis());
        return super.enterBackground();
    }

    @Override
    @NonNull
    public final PlayerState stop() {
        // Read before release; positions above Integer.MAX_VALUE milliseconds, about 24.8 days,
        // would wrap in this int cast.
        int positionMillis = (int) playerStateListener.player.getCurrentPosition();
        // A volume of zero or below counts as muted.
        boolean isMuted = playerStateListener.player.getVolume() <= 0.0F;
        PlayerView view = playerStateListener.view;
        view.handler.post(new ReleaseViewTask(view));
        callback.onStopped(positionMillis);
        PlayerStateListener listener = playerStateListener;
        // The stall check is cancelled before release so no repost runs against a released player.
        listener.cancelStallCheck();
        listener.player.release();
        callback.onReleased();
        return new StoppedState(resourceBuilder, callback, positionMillis, isMuted);
    }
}
