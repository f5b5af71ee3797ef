// Part of the stand-in for the ad mediation SDK (not served): what the passive mediators of its banner,
// rectangle and native ad placements share: the ad config they load from, the errors of the ad networks
// tried, and the listener of their placement. The table that makes a worker for an ad network is not
// rebuilt, so no worker is made.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

abstract class ViewMediatorPassive<L> {
    public GetInfo mGetInfo;
    public String mAppId = "";
    public final ArrayList<AdNetworkError> mAdNetworkErrorList = new ArrayList<>();
    public L loadListener;
    public int preInitNum;

    public AdInfo getAdInfo() {
        return mGetInfo != null ? mGetInfo.getAdInfo() : null;
    }

    public void createWorker(AdInfoDetail detail, boolean isPreInit, boolean isRetry) {
        LogUtil.d("cytazo/" + mAppId, "no worker for " + detail.getAdNetworkKey());
    }
}
