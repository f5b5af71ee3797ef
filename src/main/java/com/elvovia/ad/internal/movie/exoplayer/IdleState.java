/*
 * Holds the player state before it is ready: on a ready event it clears any stall check, posts a
 * view reset on the view's own handler, reports loading and moves to LoadingState, while stay
 * keeps this same instance.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.PlayerView;
import com.elvovia.ad.internal.view.ResetViewTask;

public final class IdleState extends AbstractPlayerState {

    public IdleState(
            @NonNull PlayerResourceBuilder resourceBuilder,
            @NonNull PlayerStateListener playerStateListener,
            @NonNull PlayerCallback callback) {
        super(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState onReady() {
        // Cleared first so a check armed earlier cannot report a stall during loading.
        playerStateListener.cancelStallCheck();
        PlayerView view = playerStateListener.view;
        view.handler.post(new ResetViewTask(view));
        callback.onLoading();
        return new LoadingState(resourceBuilder, playerStateListener, callback);
    }

    @Override
    @NonNull
    public final PlayerState stay() {
        return this;
    }
}
