package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

        mediator.updateRTBCache("hint", "rtb1", now, (int) (now / 1000) + 3600, onExpired);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mediator.getRTBCache());
        assertTrue(mediator.refreshReasons.isEmpty());

        mediator.saveWeightedWFImpression("6000", "hint", 0);
        mediator.updateRTBCache("hint", "rtb1", now, (int) (now / 1000) - 1, onExpired);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mediator.getRTBCache());
        assertNull(mediator.weightedWFImpression);
        assertEquals(BaseMediatorCommon.RefreshReason.RTB_EXPIRED, mediator.refreshReasons.get(0));
    }
}
