// Stand-in for the ad mediation SDK's MovieMediator (not served): a reward video or interstitial
// placement's mediator: it fetches the placement's ad config (MovieMediatorRunner), asks the RTB ad
// networks of the config for their bid tokens, hands the ad networks to its passive or auto way of
// loading, watches the fill (ActionRunnable 10) and the stock (MultiTaskRunnable 3), and plays a worker
// that has an ad, checking that its ad screen shows (MultiTaskRunnable 0).
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBTokenManager;
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

public class MovieMediator extends BaseMediatorCommon implements GetInfo.GetInfoListener, CytazoRTBTokenManager.Listener {
    public boolean mIsLoading;
    public int mLoadMode;
    public AdNetworkWorker currentAdNetwork;
    public MovieListener movieListener;
    public CytazoInterListener adfListener;
    private FullScreenPlacement placement;
    private MediatorCommon loader;
    private CytazoStock stock;
    private long timeoutMillis;
    private long tokenRequestTime;

    public MovieMediator() {
    }

    MovieMediator(FullScreenPlacement placement, int adType) {
        this.placement = placement;
        mGetInfo = new GetInfo(placement.appId, null, adType, UUID.randomUUID().toString(), null);
        mGetInfo.setGetInfoListener(this);
        stock = new CytazoStock(placement.appId, "movie", this);
    }

    /** Fetches the config unless a load runs or an ad is ready; timeoutMillis 0 waits for it without limit. */
    void load(long timeoutMillis) {
        if (mIsLoading || isPrepared()) {
            return;
        }
        mIsLoading = true;
        this.timeoutMillis = timeoutMillis;
        mHandler.post(new MovieMediatorRunner(this, 0));
    }

    public void requestGetInfo(GetInfo.CacheExpirationSettings settings) {
        if (mGetInfo != null) {
            mGetInfo.forceUpdate(timeoutMillis);
        }
    }

    @Override
    public void updateSuccess(AdInfo adInfo) {
        if (mIsLoading) {
            tokenRequestTime = System.currentTimeMillis();
            new CytazoRTBTokenManager().loadTokens(mGetInfo, adInfo.getAdInfoInitSettings(), this);
        }
    }

    /** A failed fetch goes on with the config fetched before; with none, the load fails (MovieMediatorRunner 1). */
    @Override
    public void updateFail(int statusCode, String reason, GetInfo.ApiType apiType, Exception e) {
        if (mIsLoading && mGetInfo.getAdInfo() != null) {
            updateSuccess(mGetInfo.getAdInfo());
        } else if (mIsLoading) {
            mHandler.post(new MovieMediatorRunner(this, 1));
        }
    }

    /** The RTB networks' bid tokens are in: each is told to the ad server, then the ad networks load. */
    @Override
    public void onSuccess(HashMap<String, String> tokens) {
        mHandler.post(() -> {
            if (tokens != null) {
                for (String adNetworkKey : tokens.keySet()) {
                    CytazoEventTracker.INSTANCE.sendRTBInfoFetchTokenSuccess(mGetInfo, adNetworkKey,
                            System.currentTimeMillis() - tokenRequestTime);
                }
            }
            AdInfo adInfo = mGetInfo.getAdInfo();
            if (mIsLoading && adInfo != null) {
                destroyWorkers(false);
                mLoadMode = adInfo.getLoadMode();
                workerList = new ArrayList<>();
                filledWorkerList = new ArrayList<>();
                mGetInfo.createLoadId();
                loader = mLoadMode == 2 ? new MediatorPassive(this) : new MediatorAuto(this);
                loader.start(adInfo);
                startNoFillCheck();
                if (stock.isStopped) {
                    mHandler.post(new MultiTaskRunnable(stock, 3));
                }
            }
        });
    }

    /** A worker of this load has an ad: the first one makes the placement prepared. */
    void workerPrepared(AdNetworkWorker worker) {
        if (workerList.contains(worker)) {
            filledWorkerList.add(worker);
            if (mIsLoading) {
                mIsLoading = false;
                placement.prepared();
            }
        }
    }

    /** Every ad network of this load was tried: without an ad, the load fails with their errors. */
    void loadFinished(MediatorCommon common) {
        if (common == loader && mIsLoading) {
            notifyLoadError(new CytazoMovieError(CytazoMovieError.MovieErrorType.OUT_OF_STOCK, common.errors));
        }
    }

    public void notifyLoadError(CytazoMovieError error) {
        mIsLoading = false;
        placement.loadFailed(error);
    }

    AdNetworkWorker preparedWorker() {
        if (filledWorkerList != null) {
            for (AdNetworkWorkerCommon worker : filledWorkerList) {
                if (worker.isPrepared()) {
                    return (AdNetworkWorker) worker;
                }
            }
        }
        return null;
    }

    boolean isPrepared() {
        return preparedWorker() != null;
    }

    /** Plays the first worker that has an ad; false when none has. */
    boolean play(Map<String, String> trackingId) {
        AdNetworkWorker worker = preparedWorker();
        if (worker == null) {
            return false;
        }
        filledWorkerList.remove(worker);
        currentAdNetwork = worker;
        worker.trackingId = trackingId != null ? new HashMap<>(trackingId) : null;
        worker.adCallbackStatus = new AdCallbackStatus();
        worker.adCallbackStatus.startActivityName = CytazoSdk.getCurrentActivityName();
        worker.play();
        mHandler.post(new MultiTaskRunnable(worker.adCallbackStatus, 0));
        return true;
    }

    /** Drops the workers of the last load, all or all but the one playing. */
    private void destroyWorkers(boolean all) {
        if (workerList != null) {
            for (AdNetworkWorkerCommon worker : workerList) {
                if (all || worker != currentAdNetwork) {
                    worker.destroy();
                }
            }
        }
    }

    void destroy() {
        mIsLoading = false;
        loader = null;
        stopNoFillCheck();
        stock.isStopped = true;
        stock.handler.removeCallbacks(stock.stockRunnable);
        destroyWorkers(true);
        mGetInfo.destroy();
    }
}
