// Stand-in for the ad mediation SDK's AdNetworkWorkerBannerInitWorkerListener (not served): hands what the
// JS tag view of a full-screen banner worker reports on to the worker.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdNetworkWorkerBannerInitWorkerListener implements CytazoJSTagViewListener {
    private final AdNetworkWorker_Banner worker;

    public AdNetworkWorkerBannerInitWorkerListener(AdNetworkWorker_Banner worker) {
        this.worker = worker;
    }

    @Override
    public void onAdRender(String adNetworkKey) {
        worker.prepared = true;
        worker.notifyPrepareSuccess();
    }

    @Override
    public void onShow(String adNetworkKey, boolean isBitmapEmpty) {
        worker.notifyStartPlaying();
    }

    @Override
    public void onAdLoadError(String adNetworkKey) {
        worker.notifyLoadFail(new AdNetworkError(adNetworkKey));
    }
}
