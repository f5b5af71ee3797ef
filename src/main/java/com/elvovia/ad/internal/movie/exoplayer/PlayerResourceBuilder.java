/*
 * Gathers what is needed to play one media item into a TextureView and turns it into a
 * PlayerStateListener that owns a new ExoPlayer. The callback field starts null and must be
 * assigned before build, which otherwise throws. The media source factory is made once in the
 * constructor and reused by every build, and the stall timeout handed on comes from the optional
 * ad config.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.elvovia.ad.internal.ad.AdPlaybackConfig;
import com.elvovia.ad.internal.view.PlayerView;

public final class PlayerResourceBuilder {
    public final TextureView textureView;

    public final Context context;
    public final PlayerView view;
    public final MediaItem mediaItem;
    public final DefaultMediaSourceFactory mediaSourceFactory;
    @Nullable public final AdPlaybackConfig adConfig;
    /**
     * Left null by the constructor; build passes it to the listener, so it must be set first.
     */
    @Nullable public PlayerCallback callback;

    public PlayerResourceBuilder(
            @NonNull Context context,
            @NonNull TextureView textureView,
            @NonNull PlayerView view,
            @NonNull MediaItem mediaItem,
            @Nullable AdPlaybackConfig adConfig) {
        this.context = context;
        // Uses the library's default data source and extractors, so which URIs and containers can
        // play follows those defaults.
        this.mediaSourceFactory = new DefaultMediaSourceFactory(
                new DefaultDataSource.Factory(this.context),
                new DefaultExtractorsFactory());
        this.textureView = textureView;
        this.view = view;
        this.mediaItem = mediaItem;
        this.adConfig = adConfig;
        this.callback = null;
    }

    @NonNull
    public final PlayerStateListener build() {
        if (this.callback == null) {
            throw new IllegalStateException(
                    "PlayerResourceBuilderImpl.registerCallback must be called.");
        }
        // Each call makes a separate player; the factory and texture view are shared between them.
        final ExoPlayer exoPlayer = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .build();
        exoPlayer.setMediaItem(mediaItem);
        // Play-when-ready is off, so the player stays paused until a state calls play.
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.setVideoTextureView(textureView);
        return new PlayerStateListener(
                exoPlayer,
                view,
                adConfig != null ? adConfig.stallTimeoutMillis : null,
                callback);
    }
}
