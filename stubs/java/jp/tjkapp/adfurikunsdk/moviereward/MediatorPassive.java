// Stand-in for the ad mediation SDK's MediatorPassive (not served): the movie mediator's way of loading
// that keeps one worker loading at a time, as far as the workers it made and hears from.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public class MediatorPassive extends MediatorCommon {
    public AdNetworkWorker passiveWorker;
    public AdNetworkWorker currentWorker;
    public MovieListener movieListener;
    public CytazoInterListener adfListener;
    public AdNetworkWorker.AdNetworkWorkerListener mWorkerListener;
    public final ArrayList<AdNetworkWorkerCommon> pendingWorkers = new ArrayList<>();
    public int preInitNum;

    public AdInfo getAdInfo() {
        GetInfo getInfo = mMovieMediator != null ? mMovieMediator.mGetInfo : null;
        return getInfo != null ? getInfo.getAdInfo() : null;
    }

    /** The table that makes a worker for an ad network is not rebuilt, so no worker is made. */
    public void createWorker(AdInfoDetail detail, boolean isPreInit, String infoId) {
        LogUtil.d("cytazo", "no worker for " + detail.getAdNetworkKey());
    }

    /** The passive worker is the one loading now. */
    public void startLoadingPassiveWorker(AdNetworkWorker worker, boolean isRetry) {
        currentWorker = worker;
    }

    public void onWorkerLoadSuccess(AdNetworkWorkerCommon worker, boolean isLoadModeAll, boolean isRetry) {
        LogUtil.d("cytazo", worker.logPrefix() + ": load success");
    }
}
