// Part of the stand-in for the ad mediation SDK (not served): what the passive mediators of its banner,
// rectangle and native ad placements share. A load checks the app id, then the placement's mediator fetches
// the config through GetInfo; on it the SDK's pre-init step makes the workers of the first ad networks, the
// others are made one at a time while none loads. The first fill goes to the placement; a network without a
// worker, or whose load failed, adds its error, and once all failed the SDK's load-error step reports them.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

abstract class ViewMediatorPassive<L> implements GetInfo.GetInfoListener, NativeAdWorker.WorkerListener {
    public GetInfo mGetInfo;
    public String mAppId;
    public ArrayList<AdNetworkError> mAdNetworkErrorList = new ArrayList<>();
    public L loadListener;
    public int preInitNum;
    private final AdViewPlacement placement;
    private final BaseMediatorCommon mediator;
    /** The mediator's steps that fetch the config and fail a load without one, the SDK's pre-init and load-error steps. */
    private final Runnable loadStep;
    private final Runnable fetchFailStep;
    private final int preInitStep;
    private final int loadErrorStep;
    /** The config fetch's timeout in ms; 0 for none. */
    private long loadTimeout;
    private int nextDetail;
    private int loadingCount;

    ViewMediatorPassive(AdViewPlacement placement, BaseMediatorCommon mediator, Runnable loadStep, Runnable fetchFailStep,
                        int adType, int preInitStep, int loadErrorStep) {
        this.placement = placement;
        this.mediator = mediator;
        this.loadStep = loadStep;
        this.fetchFailStep = fetchFailStep;
        this.preInitStep = preInitStep;
        this.loadErrorStep = loadErrorStep;
        mAppId = placement.appId;
        GlossomAdsDevice.loadUserAgent(CytazoSdk.getAppContext(), userAgent -> new MultiModeCallback(mediator, 3).invoke(userAgent));
        mGetInfo = new GetInfo(mAppId, mediator.receivedValue, adType, UUID.randomUUID().toString(), null);
        mGetInfo.setGetInfoListener(this);
        mediator.mGetInfo = mGetInfo;
    }

    public AdInfo getAdInfo() {
        return mGetInfo.getAdInfo();
    }

    void load(long timeout) {
        if (!CytazoSdk.validateAppId(mAppId)) {
            loadError(CytazoMovieError.MovieErrorType.INVALID_APP_ID);
            return;
        }
        loadTimeout = timeout;
        mediator.mHandler.post(loadStep);
    }

    /** The mediator's config fetch. */
    void fetchConfig() {
        mGetInfo.forceUpdate(loadTimeout);
    }

    @Override
    public void updateSuccess(AdInfo adInfo) {
        destroyWorkers();
        mAdNetworkErrorList = new ArrayList<>();
        mediator.workerList = new ArrayList<>();
        mediator.filledWorkerList = new ArrayList<>();
        nextDetail = 0;
        loadingCount = 0;
        mediator.mHandler.post(new MultiTaskRunnable(this, preInitStep));
        mediator.mHandler.post(this::loadNext);
        mediator.startNoFillCheck();
    }

    /** A failed fetch goes on with the config fetched before; with none, the mediator's step fails the load. */
    @Override
    public void updateFail(int statusCode, String reason, GetInfo.ApiType apiType, Exception e) {
        if (getAdInfo() != null) {
            updateSuccess(getAdInfo());
        } else {
            mediator.mHandler.post(fetchFailStep);
        }
    }

    void loadError(CytazoMovieError.MovieErrorType type) {
        mediator.mHandler.post(new ActionRunnable(loadErrorStep, this, type));
    }

    public void createWorker(AdInfoDetail detail, boolean isPreInit, boolean isRetry) {
        nextDetail = Math.max(nextDetail, getAdInfo().getAdInfoDetailArray().indexOf(detail) + 1);
        NativeAdWorker worker = NativeAdWorker.createWorker(detail.getAdNetworkKey());
        if (worker == null || !worker.isCheckParams(detail.convertParamToBundle())) {
            LogUtil.d("cytazo/" + mAppId, "no worker for " + detail.getAdNetworkKey());
            mAdNetworkErrorList.add(new AdNetworkError(detail.getAdNetworkKey()));
            return;
        }
        worker.workerListener = this;
        worker.init(detail, mediator, mAppId);
        mediator.workerList.add(worker);
        loadingCount++;
        worker.preload();
    }

    private void loadNext() {
        List<AdInfoDetail> details = getAdInfo().getAdInfoDetailArray();
        while (loadingCount == 0 && mediator.filledWorkerList.isEmpty() && nextDetail < details.size()) {
            createWorker(details.get(nextDetail), false, false);
        }
        if (loadingCount == 0 && mediator.filledWorkerList.isEmpty()) {
            loadError(CytazoMovieError.MovieErrorType.OUT_OF_STOCK);
        }
    }

    @Override
    public void onLoadSuccess(NativeAdWorker worker, CytazoNativeAdInfo info) {
        loadingCount--;
        mediator.filledWorkerList.add(worker);
        if (mediator.filledWorkerList.size() == 1) {
            placement.loadFinished(worker, info);
        }
    }

    @Override
    public void onLoadFail(AdNetworkError error) {
        loadingCount--;
        mAdNetworkErrorList.add(error);
        loadNext();
    }

    /** The worker whose ad a play shows. */
    NativeAdWorker filledWorker() {
        List<AdNetworkWorkerCommon> filled = mediator.filledWorkerList;
        return filled != null && !filled.isEmpty() ? (NativeAdWorker) filled.get(0) : null;
    }

    void destroy() {
        loadListener = null;
        mediator.stopNoFillCheck();
        mediator.mHandler.removeCallbacksAndMessages(null);
        destroyWorkers();
    }

    private void destroyWorkers() {
        if (mediator.workerList != null) {
            for (AdNetworkWorkerCommon worker : mediator.workerList) {
                worker.destroy();
            }
        }
    }
}
