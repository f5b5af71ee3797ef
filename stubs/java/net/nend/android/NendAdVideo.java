// Stand-in for nend's NendAdVideo (not served: ad network): a video ad of an ad spot. No ad is ever
// loaded: a load reports a failure (no fill) and a show a failure to play, each posted on the main thread
// to the video's action listener.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NendAdVideo {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NendAdVideoPlayingState playingState = new NendAdVideoPlayingState();
    private final Context context;
    private final int spotId;
    private final String apiKey;
    private String mediationName;
    private NendAdVideoActionListener actionListener;

    protected NendAdVideo(Context context, int spotId, String apiKey) {
        this.context = context;
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setActionListener(NendAdVideoActionListener listener) {
        actionListener = listener;
    }

    public void setMediationName(String name) {
        mediationName = name;
    }

    public boolean isLoaded() {
        return false;
    }

    public NendAdVideoType getType() {
        return NendAdVideoType.NORMAL;
    }

    public NendAdVideoPlayingState playingState() {
        return playingState;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (actionListener != null) {
                    actionListener.onFailedToLoad(NendAdVideo.this, 1);
                }
            }
        });
    }

    public void showAd(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (actionListener != null) {
                    actionListener.onFailedToPlay(NendAdVideo.this);
                }
            }
        });
    }

    public void releaseAd() {
        actionListener = null;
    }
}
