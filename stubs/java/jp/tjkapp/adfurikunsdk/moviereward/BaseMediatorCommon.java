// Stand-in for the ad mediation SDK's BaseMediatorCommon (not served): a placement's mediator, as far as
// the ad config it fetched, the in-house (RTB) ad it holds until it expires, and why it refreshes.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaseMediatorCommon {
    public enum RefreshReason {
        RTB_LOAD_FAILED
    }

    public static class RtbCache {
        public final String hint;
        public final String adNetworkKey;
        public final long timestamp;

        RtbCache(String hint, String adNetworkKey, long timestamp) {
            this.hint = hint;
            this.adNetworkKey = adNetworkKey;
            this.timestamp = timestamp;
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
    private RtbCache rtbCache;
    private Runnable rtbExpired;

    public RtbCache getRTBCache() {
        return rtbCache;
    }

    /** Holds the RTB ad until expiredAt (epoch seconds, 0 for never), then runs onExpired. */
    public void updateRTBCache(String hint, String adNetworkKey, long timestamp, int expiredAt, Runnable onExpired) {
        clearRTBCache();
        rtbCache = new RtbCache(hint, adNetworkKey, timestamp);
        if (expiredAt > 0 && onExpired != null) {
            rtbExpired = onExpired;
            mHandler.postDelayed(onExpired, Math.max(0L, expiredAt * 1000L - System.currentTimeMillis()));
        }
    }

    public void clearRTBCache() {
        if (rtbExpired != null) {
            mHandler.removeCallbacks(rtbExpired);
            rtbExpired = null;
        }
        rtbCache = null;
    }

    public void addRefreshReason(RefreshReason reason) {
        refreshReasons.add(reason);
    }
}
