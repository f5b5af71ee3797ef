// Stand-in for the ad mediation SDK's NativeAdWorkerBannerInitWorkerListener (not served): hands what the JS tag view of a native ad
// worker reports on to the worker.
package jp.tjkapp.adfurikunsdk.moviereward;

public class NativeAdWorkerBannerInitWorkerListener implements CytazoJSTagViewListener {
    private final NativeAdWorker_Banner worker;

    public NativeAdWorkerBannerInitWorkerListener(NativeAdWorker_Banner worker) {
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
