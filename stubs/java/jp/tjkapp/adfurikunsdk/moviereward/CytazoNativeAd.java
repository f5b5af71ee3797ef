// Stand-in for the ad mediation SDK's CytazoNativeAd (not served): a native ad placement with an empty view that
// never has an ad. A load fails through the load listener (no ad network), a play through the video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class CytazoNativeAd {
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout view;
    private CytazoNativeAdLoadListener loadListener;
    private CytazoNativeAdVideoListener videoListener;
    private HashMap<String, String> trackingId;

    public CytazoNativeAd(Activity activity, String appId, int width, int height) {
        this.appId = appId;
        view = new FrameLayout(activity);
        changeAdSize(width, height);
    }

    public void setCytazoNativeAdLoadListener(CytazoNativeAdLoadListener listener) {
        loadListener = listener;
    }

    public void setCytazoNativeAdVideoListener(CytazoNativeAdVideoListener listener) {
        videoListener = listener;
    }

    public View getNativeAdView() {
        return view;
    }

    public void releaseNativeAdView() {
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
                    loadListener.onNativeAdLoadError(new CytazoMovieError(CytazoMovieError.MovieErrorType.NO_AD_NETWORK), appId);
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
                    videoListener.onNativeAdViewPlayFail(appId, new CytazoMovieError(CytazoMovieError.MovieErrorType.AD_NOT_READY));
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
