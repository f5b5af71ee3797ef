// Stand-in for the YouTube Android Player API (not served). No thumbnail image is fetched: a
// loaded video shows a plain solid placeholder, one colour for each video id.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context) {
        this(context, null);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        final YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == YouTubeInitializationResult.SUCCESS) {
                    listener.onInitializationSuccess(YouTubeThumbnailView.this, new Loader(handler));
                } else {
                    listener.onInitializationFailure(YouTubeThumbnailView.this, result);
                }
            }
        });
    }

    private final class Loader implements YouTubeThumbnailLoader {
        private final Handler handler;
        private OnThumbnailLoadedListener listener;
        private boolean released = false;

        Loader(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void setVideo(final String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released || listener == null) {
                        return;
                    }
                    if (videoId == null || videoId.isEmpty()) {
                        listener.onThumbnailError(YouTubeThumbnailView.this, ErrorReason.INTERNAL_ERROR);
                        return;
                    }
                    // The YouTube API fetches the video's thumbnail, but this stub paints a colour
                    // from the id's hash instead. Each channel is 64 to 191, so a hash of 0 gives
                    // rgb(64, 64, 64).
                    int hash = videoId.hashCode();
                    setImageDrawable(new ColorDrawable(Color.rgb(64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f))));
                    listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                }
            });
        }

        @Override
        public void release() {
            released = true;
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }
    }
}
