// Stand-in for the ad mediation SDK's MediatorPassive (not served): the movie mediator's way of loading
// (load mode 2) that keeps one worker loading at a time: the top-priority ad network first (ActionRunnable
// 17), the first ones of the config made ahead (MultiTaskRunnable 7), then each ad network in the
// config's order until one has an ad.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public class MediatorPassive extends MediatorCommon {
    public AdNetworkWorker passiveWorker;
    public AdNetworkWorker currentWorker;
    public AdNetworkWorker.AdNetworkWorkerListener mWorkerListener;
    public final ArrayList<AdNetworkWorkerCommon> pendingWorkers = new ArrayList<>();
    public int preInitNum;
    private final ArrayList<AdNetworkWorker> tried = new ArrayList<>();
    private int loadIndex;

    MediatorPassive(MovieMediator mediator) {
        super(mediator);
    }

    @Override
    void start(AdInfo adInfo) {
        mMovieMediator.mHandler.post(new ActionRunnable(17, adInfo, this));
        mMovieMediator.mHandler.post(new MultiTaskRunnable(this, 7));
        mMovieMediator.mHandler.post(() -> {
            if (currentWorker == null) {
                loadNext();
            }
        });
    }

    /** Makes the entry's worker ahead of its load. */
    public void createWorker(AdInfoDetail detail, boolean isPreInit, String infoId) {
        makeWorker(detail, listener());
    }

    private AdNetworkWorker.AdNetworkWorkerListener listener() {
        if (mWorkerListener == null) {
            mWorkerListener = new MediatorPassiveWorkerListener(this);
        }
        return mWorkerListener;
    }

    /** The passive worker is the one loading now. */
    public void startLoadingPassiveWorker(AdNetworkWorker worker, boolean isRetry) {
        currentWorker = worker;
        tried.add(worker);
        if (!mMovieMediator.workerList.contains(worker)) {
            mMovieMediator.workerList.add(worker);
        }
    }

    /** Loads the next ad network of the config that was not tried; an entry without a worker is its network's error. */
    private void loadNext() {
        AdInfo adInfo = getAdInfo();
        while (adInfo != null && loadIndex < adInfo.getAdInfoDetailArray().size()) {
            AdInfoDetail detail = adInfo.getAdInfoDetailArray().get(loadIndex++);
            AdNetworkWorker worker = makeWorker(detail, listener());
            if (worker == null) {
                errors.add(new AdNetworkError(detail.getAdNetworkKey()));
            } else if (!tried.contains(worker)) {
                startLoadingPassiveWorker(worker, false);
                worker.preload();
                return;
            }
        }
        currentWorker = null;
        mMovieMediator.loadFinished(this);
    }

    public void onWorkerLoadSuccess(AdNetworkWorkerCommon worker, boolean isPassiveMode, boolean isRetry) {
        mMovieMediator.mHandler.post(() -> {
            currentWorker = null;
            mMovieMediator.workerPrepared((AdNetworkWorker) worker);
        });
    }

    public void onWorkerLoadFail(AdNetworkWorker worker, AdNetworkError error) {
        mMovieMediator.mHandler.post(() -> {
            errors.add(error);
            if (worker == currentWorker) {
                loadNext();
            }
        });
    }
}
