// Stand-in for the ad mediation SDK's CytazoRectangle (not served): a rectangle placement with an empty view that
// never has an ad. A load fails through the load listener (no ad network), a play through the video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class CytazoRectangle {
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout view;
    private CytazoRectangleLoadListener loadListener;
    private CytazoRectangleVideoListener videoListener;
    private HashMap<String, String> trackingId;

    public CytazoRectangle(Activity activity, String appId, int width, int height) {
        this.appId = appId;
        view = new FrameLayout(activity);
        changeAdSize(width, height);
    }

    public void setCytazoRectangleLoadListener(CytazoRectangleLoadListener listener) {
        loadListener = listener;
    }

    public void setCytazoRectangleVideoListener(CytazoRectangleVideoListener listener) {
        videoListener = listener;
    }

    public View getRectangleView() {
        return view;
    }

    public void releaseRectangleView() {
        view = null;
    }

    public void changeAdSize(int width, int height) {
        if (view != null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onRectangleLoadError(new CytazoMovieError(CytazoMovieError.MovieErrorType.NO_AD_NETWORK), appId);
                }
            }
        });
    }

    public void loadWithTimeout(float timeout) {
        load();
    }

    public void play(HashMap<String, String> trackingId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) {
                    videoListener.onRectangleViewPlayFail(appId, new CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY));
                }
            }
        });
    }

    public void setTrackingId(HashMap<String, String> trackingId) {
        this.trackingId = trackingId;
    }

    public void onDestroy() {
        loadListener = null;
        videoListener = null;
    }
}
