// Stand-in for the ad mediation SDK's MediatorAuto (not served): the movie mediator's way of loading (load
// modes other than 2) that loads every ad network of the config at once (ActionRunnable 16) and, where the
// config sets load_failed_retry_interval, loads a failed one once more after it (ActionRunnable 15).
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public class MediatorAuto extends MediatorCommon implements AdNetworkWorker.AdNetworkWorkerListener {
    public final ArrayList<AdNetworkWorker> loadingWorkers = new ArrayList<>();
    private final ArrayList<AdNetworkWorker> retried = new ArrayList<>();
    private boolean allStarted;

    MediatorAuto(MovieMediator mediator) {
        super(mediator);
    }

    @Override
    void start(AdInfo adInfo) {
        for (AdInfoDetail detail : adInfo.getAdInfoDetailArray()) {
            mMovieMediator.mHandler.post(new ActionRunnable(16, this, detail));
        }
        mMovieMediator.mHandler.post(() -> {
            allStarted = true;
            checkFinished();
        });
    }

    public void startLoadingWorker(AdNetworkWorker worker, boolean isRetry) {
        if (!loadingWorkers.contains(worker)) {
            loadingWorkers.add(worker);
        }
        if (isRetry) {
            retried.add(worker);
        }
    }

    /** Loads an entry's worker; an entry without a worker is its network's error. */
    public void loadWorker(AdInfoDetail detail) {
        AdNetworkWorker worker = makeWorker(detail, this);
        if (worker == null) {
            errors.add(new AdNetworkError(detail.getAdNetworkKey()));
            return;
        }
        startLoadingWorker(worker, false);
        worker.preload();
    }

    @Override
    public void onPrepareSuccess(AdNetworkWorker worker, MovieData movieData) {
        mMovieMediator.mHandler.post(() -> {
            loadingWorkers.remove(worker);
            mMovieMediator.workerPrepared(worker);
            checkFinished();
        });
    }

    @Override
    public void onLoadFail(AdNetworkWorker worker, AdNetworkError error) {
        mMovieMediator.mHandler.post(() -> {
            AdInfo adInfo = getAdInfo();
            int retryInterval = adInfo != null ? adInfo.getLoadFailedRetryInterval() : 0;
            if (retryInterval > 0 && !retried.contains(worker)) {
                mMovieMediator.mHandler.postDelayed(new ActionRunnable(15, worker, this), retryInterval * 1000L);
                return;
            }
            loadingWorkers.remove(worker);
            errors.add(error);
            checkFinished();
        });
    }

    private void checkFinished() {
        if (allStarted && loadingWorkers.isEmpty()) {
            mMovieMediator.loadFinished(this);
        }
    }
}
