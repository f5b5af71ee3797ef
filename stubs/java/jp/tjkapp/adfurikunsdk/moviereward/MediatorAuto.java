// Stand-in for the ad mediation SDK's MediatorAuto (not served): the movie mediator's way of loading that
// keeps several workers loading, as far as starting a worker's load again and loading an ad network.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public class MediatorAuto extends MediatorCommon {
    public final ArrayList<AdNetworkWorker> loadingWorkers = new ArrayList<>();

    public void startLoadingWorker(AdNetworkWorker worker, boolean isRetry) {
        if (!loadingWorkers.contains(worker)) {
            loadingWorkers.add(worker);
        }
    }

    /** The table that makes a worker for an ad network is not rebuilt, so no worker is made. */
    public void loadWorker(AdInfoDetail detail) {
        LogUtil.d("cytazo", "no worker for " + detail.getAdNetworkKey());
    }
}
