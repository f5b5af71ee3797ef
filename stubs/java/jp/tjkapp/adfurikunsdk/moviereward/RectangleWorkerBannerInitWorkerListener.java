// Stand-in for the ad mediation SDK's RectangleWorkerBannerInitWorkerListener (not served): hands what the JS tag view of a rectangle
// worker reports on to the worker.
package jp.tjkapp.adfurikunsdk.moviereward;

public class RectangleWorkerBannerInitWorkerListener implements CytazoJSTagViewListener {
    private final RectangleWorker_Banner worker;

    public RectangleWorkerBannerInitWorkerListener(RectangleWorker_Banner worker) {
        this.worker = worker;
    }

    @Override
    public void onAdRender(String adNetworkKey) {
        worker.prepared = true;
        worker.notifyLoadSuccess(new CytazoNativeAdInfo(worker, adNetworkKey, worker.getMUserAdId()));
    }

    @Override
    public void onShow(String adNetworkKey, boolean isBitmapEmpty) {
        worker.notifyMovieStart();
    }

    @Override
    public void onAdLoadError(String adNetworkKey) {
        worker.notifyLoadFail(new AdNetworkError(adNetworkKey));
    }
}
