/*
 * Exercises MovieMediator's cache timing under Robolectric. One test feeds RTB cache entries with
 * a future and then a past expiry. The other runs MediatorTimerTask with two codes and moves the
 * looper clock on.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediatorTimerTaskTest {
    @Test
    public void anExpiredRtbCacheIsDroppedWithItsRefreshReasonWhileALiveOneStays() {
        MovieMediator mediator = new MovieMediator();
        long now = System.currentTimeMillis();
        RtbCacheCallback onExpired = new RtbCacheCallback(mediator, new AdNetworkWorker_Rtb("rtb1"), "");

        // The expiry is in seconds since the epoch while now is in milliseconds. So now / 1000 +
        // 3600 is an hour ahead, and now / 1000 - 1 is already past.
        mediator.updateRTBCache("hint", "rtb1", now, (int) (now / 1000) + 3600, onExpired);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mediator.getRTBCache());
        assertTrue(mediator.refreshReasons.isEmpty());

        // A weighted waterfall impression is saved first, so the test can show that an expired
        // cache drops it too.
        mediator.saveWeightedWFImpression("6000", "hint", 0);
        mediator.updateRTBCache("hint", "rtb1", now, (int) (now / 1000) - 1, onExpired);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mediator.getRTBCache());
        assertNull(mediator.weightedWFImpression);
        assertEquals(BaseMediatorCommon.RefreshReason.RTB_EXPIRED, mediator.refreshReasons.get(0));
    }

    @Test
    public void eachAdInfoRefreshChecksTheCacheUnderItsOwnSettingsTenSecondsLater() {
        List<GetInfo.CacheExpirationSettings> checked = new ArrayList<>();
        MovieMediator mediator = new MovieMediator() {
            @Override
            public void checkAdInfoCache(GetInfo.CacheExpirationSettings settings) {
                checked.add(settings);
            }
        };

        // Codes 2 and 3 are expected to select server settings and SDK settings, in that order.
        new MediatorTimerTask(mediator, 2).run();
        new MediatorTimerTask(mediator, 3).run();
        // Idling exactly 10000 ms runs the checks posted ten seconds after each run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(Arrays.asList(GetInfo.CacheExpirationSettings.SERVER_SETTINGS,
                GetInfo.CacheExpirationSettings.SDK_SETTINGS), checked);
    }
}
