/*
 * Bridges ExoPlayer events to a PlayerCallback and runs the stall watchdog that the player states
 * use. It registers itself with the player on construction, turns buffering, ready and ended
 * states into callback calls, and maps each library error code to a PlayerErrorCode before
 * reporting it. The states reach into its public fields to drive the player, post view work and
 * arm or cancel stall checks. Stall checks are posted on a main-looper handler with the StallCheck
 * object as the message token, so cancelStallCheck can drop the whole repost chain at once. Every
 * other listener event is ignored.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.internal.AdPlayerError;
import com.elvovia.ad.internal.PlayerErrorCode;
import com.elvovia.ad.internal.view.PlayerView;

import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.ActionRunnable;

public final class PlayerStateListener implements Player.Listener {

    /**
     * The states call play, pause and release on this player directly.
     */
    public final ExoPlayer player;
    public final PlayerView view;
    /**
     * Main-looper handler that carries the stall check reposts; it is separate from the view's own
     * handler.
     */
    public final Handler handler;
    /**
     * Null turns stall checks off: the states only arm one when this is set.
     */
    @Nullable public final Long stallTimeoutMillis;
    public final PlayerCallback callback;

    /**
     * The armed check, if any; it stays set after a stall is reported, until cancelStallCheck
     * clears it.
     */
    @Nullable public StallCheck pendingStallCheck;

    public PlayerStateListener(
            ExoPlayer player,
            PlayerView view,
            @Nullable Long stallTimeoutMillis,
            PlayerCallback callback) {
        this.player = player;
        // Registration happens here, so callers never add this listener to the player themselves.
        player.addListener(this);
        // The main looper is used whatever thread constructs this, so the stall check reposts
        // always run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.view = view;
        this.stallTimeoutMillis = stallTimeoutMillis;
        this.callback = callback;
        this.pendingStallCheck = null;
    }

    /**
     * Removes every message posted with the pending check as its token, which ends the repost
     * chain, then clears the field; with no check armed it does nothing.
     */
    public final void cancelStallCheck() {
        StallCheck check = pendingStallCheck;
        if (check != null) {
            handler.removeCallbacksAndMessages(check);
            pendingStallCheck = null;
        }
    }

    /**
     * Forwards a scheduled run to checkStall with the same check, so the deadline never moves.
     */
    public final void onStallCheck(StallCheck check) {
        checkStall(check);
    }

    // Reports a stall once the deadline has passed; otherwise checks again in 500 ms.
    public final void checkStall(StallCheck check) {
        // Strictly greater, so a run landing exactly on the deadline reposts once more; e.g.
        // deadline 13000 with runs at about 10000, 10500 … 13000 reposts each time, and the first
        // run after 13000 reports.
        if (SystemClock.uptimeMillis() > check.deadlineMillis) {
            // No further post follows, so each armed check reports a stall at most once.
            callback.onError(new AdPlayerError(
                    PlayerErrorCode.FIVE_EXO_PLAYER_ERROR_STALL_TIMEOUT,
                    null,
                    null));
            return;
        }
        // The check is the message token, which is what lets cancelStallCheck remove this post;
        // the next run is current uptime plus 500 ms, so a delayed run pushes later ones back
        // instead of catching up.
        handler.postAtTime(new ActionRunnable(26, this, check), check,
                SystemClock.uptimeMillis() + 500L);
    }

    /**
     * Ignored, like every other empty override here; only playback state changes and errors reach
     * the callback.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

    }

    @Override
    public final void onPlaybackStateChanged(@Player.State int playbackState) {
        // STATE_IDLE has no case, so going idle produces no callback; buffering, ready and ended
        // each map to one call.
        switch(playbackState){
            case Player.STATE_BUFFERING:
                callback.onBuffering();
                break;
            case Player.STATE_READY:
                // Fires on every move into STATE_READY, including after buffering in the middle of
                // playback.
                callback.onReady();
                break;
            case Player.STATE_ENDED:
                callback.onEnded();
                break;
            default:
                String.format("onPlaybackStateChanged: %d", playbackState);
                break;
        }
    }

    @Override
    @Deprecated
    @UnstableApi
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    /**
     * Translates the library's error code into the PlayerErrorCode of the matching name and hands
     * the original exception to the error along with it.
     */
    @Override
    public final void onPlayerError(@NonNull PlaybackException error) {
        PlayerErrorCode code;
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_REMOTE_ERROR;
                break;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_BEHIND_LIVE_WINDOW;
                break;
            case PlaybackException.ERROR_CODE_TIMEOUT:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_FAILED_RUNTIME_CHECK;
                break;
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE;
                break;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_BAD_HTTP_STATUS;
                break;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_FILE_NOT_FOUND;
                break;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_NO_PERMISSION;
                break;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED;
                break;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_CONTAINER_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_MANIFEST_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DECODER_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DECODER_QUERY_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DECODING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DECODING_FORMAT_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_AUDIO_TRACK_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_AUDIO_TRACK_WRITE_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_SCHEME_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_PROVISIONING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_CONTENT_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_DISALLOWED_OPERATION;
                break;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_SYSTEM_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_DEVICE_REVOKED;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                code = PlayerErrorCode.EXO_PLAYER_ERROR_CODE_DRM_LICENSE_EXPIRED;
                break;
            default:
                // Any other code value still produces an error, so no failure is dropped silently.
                code = PlayerErrorCode.EXO_PLAYER_UNKNOWN_ERROR_CODE;
                break;
        }
        // No stall check is cancelled here, so a pending check keeps running until a state cancels
        // it.
        callback.onError(new AdPlayerError(code, null, error));
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {

    }

    @Override
    @Deprecated
    @UnstableApi
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    @Deprecated
    @UnstableApi
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

    }

    @Override
    @UnstableApi
    public void onMetadata(@NonNull Metadata metadata) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    @Deprecated
    @UnstableApi
    public void onCues(@NonNull List<Cue> cues) {

    }

    @Override
    public void onCues(@NonNull CueGroup cueGroup) {

    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    @Override
    @UnstableApi
    public void onAudioSessionIdChanged(int audioSessionId) {

    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {

    }

    @Override
    public void onMediaMetadataChanged(@NonNull MediaMetadata mediaMetadata) {

    }

    @Override
    public void onPlaylistMetadataChanged(@NonNull MediaMetadata mediaMetadata) {

    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {

    }

    @Override
    public void onTrackSelectionParametersChanged(@NonNull TrackSelectionParameters parameters) {

    }

    @Override
    public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {

    }

    @Override
    public void onDeviceInfoChanged(@NonNull DeviceInfo deviceInfo) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {

    }
}
