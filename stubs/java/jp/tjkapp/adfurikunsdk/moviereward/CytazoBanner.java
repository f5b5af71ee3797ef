// Stand-in for the ad mediation SDK's CytazoBanner (not served): a banner placement. Its passive mediator loads
// the ad; a play shows the loaded ad in the banner view.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class CytazoBanner extends AdViewPlacement {
    private final BannerMediatorPassive passive;
    private CytazoBannerVideoListener videoListener;
    /** The banner shown over the activity's content, and what it was attached with. */
    public View overlayView;
    public BannerMediator bannerBase = new BannerMediator();
    public Activity attachedActivity;
    public ViewGroup attachedLayout;
    public ViewGroup.LayoutParams layoutParams;
    public Object adapter;

    public CytazoBanner(Activity activity, String appId, int width, int height) {
        super(activity, appId, width, height);
        passive = new BannerMediatorPassive(this, bannerBase);
    }

    public void setCytazoBannerLoadListener(CytazoBannerLoadListener listener) {
        passive.loadListener = listener;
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
        return passive.loadListener;
    }

    public void setBannerListener(CytazoBannerLoadListener listener) {
        passive.loadListener = listener;
    }

    public void releaseBannerView() {
        releaseAdView();
    }

    @Override
    ViewMediatorPassive<?> passive() {
        return passive;
    }

    @Override
    void loadFinished(NativeAdWorker worker, CytazoNativeAdInfo info) {
        CytazoBannerAdInfo bannerAdInfo = new CytazoBannerAdInfo(worker, info.getAdNetworkKey(), info.getUserAdId());
        if (getBannerView() != null) {
            getBannerView().prepare(bannerAdInfo);
        }
        if (passive.loadListener != null) {
            passive.loadListener.onBannerLoadFinish(bannerAdInfo, appId);
        }
    }

    @Override
    void show(NativeAdWorker worker, HashMap<String, String> trackingId) {
        worker.bannerVideoListener = videoListener;
        if (getBannerView() != null) {
            getBannerView().play(trackingId);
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
        super.onDestroy();
        videoListener = null;
    }
}
