// Stand-in for the ad mediation SDK's MediatorCommon (not served): what a movie mediator's way of loading
// (passive or auto) shares: the mediator it works for, the ad networks it targets, the key that tells
// apart two entries of one ad network, the making of an entry's worker and the errors of the ad networks
// that failed.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public abstract class MediatorCommon {
    public MovieMediator mMovieMediator;
    public final ArrayList<String> targetAdNetworkKeys = new ArrayList<>();
    public final ArrayList<AdNetworkError> errors = new ArrayList<>();

    MediatorCommon(MovieMediator mediator) {
        mMovieMediator = mediator;
    }

    /** Starts loading the ad networks of the config. */
    abstract void start(AdInfo adInfo);

    public AdInfo getAdInfo() {
        GetInfo getInfo = mMovieMediator != null ? mMovieMediator.mGetInfo : null;
        return getInfo != null ? getInfo.getAdInfo() : null;
    }

    public MovieListener getMovieListener() {
        return mMovieMediator.movieListener;
    }

    public CytazoInterListener getAdfListener() {
        return mMovieMediator.adfListener;
    }

    /** The ad network key, joined with the user ad id where the entry has one. */
    public String convertMultipleAdNetworkKey(String adNetworkKey, String userAdId) {
        if (userAdId == null || userAdId.isEmpty()) {
            return adNetworkKey;
        }
        return adNetworkKey + "_" + userAdId;
    }

    /** The entry's worker, made and initialised on first use; null where no worker takes the entry. */
    AdNetworkWorker makeWorker(AdInfoDetail detail, AdNetworkWorker.AdNetworkWorkerListener listener) {
        String key = convertMultipleAdNetworkKey(detail.getAdNetworkKey(), detail.getUserAdId());
        for (AdNetworkWorkerCommon made : mMovieMediator.workerList) {
            if (key.equals(convertMultipleAdNetworkKey(made.getAdNetworkKey(), made.getMUserAdId()))) {
                return (AdNetworkWorker) made;
            }
        }
        AdInfo adInfo = getAdInfo();
        AdNetworkWorker worker = AdNetworkWorker.createWorker(detail.getAdNetworkKey(),
                adInfo != null ? adInfo.getBannerKind() : -1, detail);
        if (worker == null || !worker.isCheckParams(detail.convertParamToBundle())) {
            return null;
        }
        worker.movieListener = getMovieListener();
        worker.adfListener = getAdfListener();
        worker.adNetworkWorkerListener = listener;
        worker.init(detail, mMovieMediator);
        mMovieMediator.workerList.add(worker);
        return worker;
    }
}
