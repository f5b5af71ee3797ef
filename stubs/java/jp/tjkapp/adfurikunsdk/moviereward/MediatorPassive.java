// Stand-in for the ad mediation SDK's MediatorPassive (not served): the movie mediator's way of loading
// that keeps one worker loading at a time, as far as the workers it made and hears from.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public class MediatorPassive extends MediatorCommon {
    public AdNetworkWorker passiveWorker;
    public AdNetworkWorker currentWorker;
    public final ArrayList<AdNetworkWorkerCommon> pendingWorkers = new ArrayList<>();
    public int preInitNum;

    public AdInfo getAdInfo() {
        GetInfo getInfo = mMovieMediator != null ? mMovieMediator.mGetInfo : null;
        return getInfo != null ? getInfo.getAdInfo() : null;
    }

    public void onWorkerLoadSuccess(AdNetworkWorkerCommon worker, boolean isLoadModeAll, boolean isRetry) {
        LogUtil.d("cytazo", worker.logPrefix() + ": load success");
    }
}
