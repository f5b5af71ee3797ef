// Stand-in for the ad mediation SDK's CytazoBanner (not served): a banner placement with an empty view that
// never has an ad. A load fails through the load listener (no ad network), a play through the video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class CytazoBanner extends AdViewPlacement {
    private CytazoBannerLoadListener loadListener;
    private CytazoBannerVideoListener videoListener;
    /** The banner shown over the activity's content, and what it was attached with. */
    public View overlayView;
    public BannerMediator bannerBase;
    public Activity attachedActivity;
    public ViewGroup attachedLayout;
    public ViewGroup.LayoutParams layoutParams;
    public Object adapter;

    public CytazoBanner(Activity activity, String appId, int width, int height) {
        super(activity, appId, width, height);
    }

    public void setCytazoBannerLoadListener(CytazoBannerLoadListener listener) {
        loadListener = listener;
    }

    public void setCytazoBannerVideoListener(CytazoBannerVideoListener listener) {
        videoListener = listener;
    }

    public static ViewGroup getOverlayLayout(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public AdPlayerView getBannerView() {
        return adView();
    }

    public void setBannerView(AdPlayerView view) {
        setAdView(view);
    }

    public CytazoBannerLoadListener getBannerListener() {
        return loadListener;
    }

    public void setBannerListener(CytazoBannerLoadListener listener) {
        loadListener = listener;
    }

    public void releaseBannerView() {
        releaseAdView();
    }

    @Override
    void loadFailed(CytazoMovieError error) {
        if (loadListener != null) {
            loadListener.onBannerLoadError(error, appId);
        }
    }

    @Override
    void playFailed(CytazoMovieError error) {
        if (videoListener != null) {
            videoListener.onBannerViewPlayFail(appId, error);
        }
    }

    @Override
    public void onDestroy() {
        loadListener = null;
        videoListener = null;
    }
}
