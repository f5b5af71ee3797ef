// Stand-in for the ad mediation SDK's BaseMediatorCommon (not served): a placement's mediator, as far as
// the ad config it fetched, the in-house (RTB) ad it holds until it expires, why it refreshes, and its
// repeating fill and no-fill check.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class BaseMediatorCommon {
    public enum RefreshReason {
        RTB_LOAD_FAILED,
        RTB_EXPIRED,
        AFTER_RTB_IMP
    }

    public static class RtbCache {
        public final String hint;
        public final String adNetworkKey;
        public final long timestamp;
        public final Function0<Unit> onExpired;

        RtbCache(String hint, String adNetworkKey, long timestamp, Runnable onExpired) {
            this.hint = hint;
            this.adNetworkKey = adNetworkKey;
            this.timestamp = timestamp;
            this.onExpired = () -> {
                if (onExpired != null) {
                    onExpired.run();
                }
                return Unit.INSTANCE;
            };
        }
    }

    public static class WFImpression {
        public String hint;
        public String adnetworkKey;
        public long timestamp;
    }

    public GetInfo mGetInfo;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public WFImpression weightedWFImpression;
    /** The size the placement lays its ad view out at. */
    public CytazoViewHolder mViewHolder;
    public final List<RefreshReason> refreshReasons = new ArrayList<>();
    /** The user agent the mediator's requests carry. */
    public String receivedValue;
    public boolean skipAdInfoUpdate;
    public List<AdNetworkWorkerCommon> workerList;
    public List<AdNetworkWorkerCommon> filledWorkerList;
    /** The check, each 3 seconds, whether any worker has an ad, for the fill and no-fill events. */
    public Runnable noFilledCheckToEventTrack;
    public int noFillInterval;
    public int noFillCount;
    public boolean isFillSent;
    private RtbCache rtbCache;
    private Runnable rtbExpired;

    public GetInfo getGetInfo() {
        return mGetInfo;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public RtbCache getRTBCache() {
        return rtbCache;
    }

    /** Holds the RTB ad until expiredAt (epoch seconds, 0 for never); then the expiry task runs onExpired. */
    public void updateRTBCache(String hint, String adNetworkKey, long timestamp, int expiredAt, Runnable onExpired) {
        clearRTBCache();
        rtbCache = new RtbCache(hint, adNetworkKey, timestamp, onExpired);
        if (expiredAt > 0 && onExpired != null) {
            rtbExpired = new MediatorTimerTask(this, 0);
            mHandler.postDelayed(rtbExpired, Math.max(0L, expiredAt * 1000L - System.currentTimeMillis()));
        }
    }

    public void clearRTBCache() {
        if (rtbExpired != null) {
            mHandler.removeCallbacks(rtbExpired);
            rtbExpired = null;
        }
        rtbCache = null;
    }

    public void saveWeightedWFImpression(String adNetworkKey, String hint, int weightId) {
        WFImpression impression = new WFImpression();
        impression.hint = hint;
        impression.adnetworkKey = adNetworkKey;
        impression.timestamp = System.currentTimeMillis();
        weightedWFImpression = impression;
    }

    public void clearWeightedWFImpression() {
        weightedWFImpression = null;
    }

    /** With no ad config fetch there is nothing to refresh. */
    public boolean needTaskStop() {
        return mGetInfo == null;
    }

    /** Fetches the ad config again once the cached one has expired. */
    public void checkAdInfoCache(GetInfo.CacheExpirationSettings settings) {
        AdInfo adInfo = mGetInfo != null ? mGetInfo.getAdInfo(settings) : null;
        if (adInfo != null && adInfo.isOverExpiration()) {
            mGetInfo.forceUpdate();
        }
    }

    /** Starts the fill and no-fill check (ActionRunnable 10), which repeats each 3 seconds until stopped. */
    public void startNoFillCheck() {
        if (noFilledCheckToEventTrack == null) {
            noFilledCheckToEventTrack = new ActionRunnable(10, this, this);
            mHandler.postDelayed(noFilledCheckToEventTrack, 3_000);
        }
    }

    public void stopNoFillCheck() {
        if (noFilledCheckToEventTrack != null) {
            mHandler.removeCallbacks(noFilledCheckToEventTrack);
            noFilledCheckToEventTrack = null;
        }
    }

    public void addRefreshReason(RefreshReason reason) {
        refreshReasons.add(reason);
    }
}
