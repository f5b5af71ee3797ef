// Stand-in for the ad mediation SDK's RectangleWorkerBannerInitWorkerListener (not served): hands what the JS tag view of a
// rectangle worker reports on to the worker, as the banner one does.
package jp.tjkapp.adfurikunsdk.moviereward;

public class RectangleWorkerBannerInitWorkerListener extends BannerWorkerInitWorkerListener {
    public RectangleWorkerBannerInitWorkerListener(RectangleWorker_Banner worker) {
        super(worker);
    }
}
