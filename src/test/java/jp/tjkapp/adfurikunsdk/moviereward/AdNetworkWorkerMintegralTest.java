package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkWorkerMintegralTest {
    @Test
    public void aPreloadThatFindsNoAdReportsTheFailureToTheListener() throws Exception {
        CytazoSdk.initLocal(Robolectric.buildActivity(Activity.class).setup().get());
        AdInfo adInfo = new AdInfo(null);
        AdInfoDetail.getAdInfoDetail("app1", adInfo, "[{\"adnetwork_key\": \"6019\", \"param\": {\"app_key\": \"k1\","
                + " \"app_id\": \"a1\", \"placement_id\": \"p1\", \"unit_id\": \"u1\"}}]", false);
        AdNetworkWorker_Mintegral worker = new AdNetworkWorker_Mintegral("6019");
        worker.initCommon(adInfo.getAdInfoDetailArray().get(0));
        final List<String> reported = new ArrayList<>();
        worker.workerListener = new AdNetworkWorker.WorkerListener() {
            public void onPrepareSuccess(AdNetworkWorker w) {
                reported.add("prepared");
            }

            public void onLoadFail(AdNetworkWorker w, AdNetworkError error) {
                reported.add("load failed");
            }

            public void onStartPlaying(AdNetworkWorker w) {
            }

            public void onFinishPlaying(AdNetworkWorker w) {
            }

            public void onFailedPlaying(AdNetworkWorker w, CytazoMovieError error) {
            }

            public void onAdClose(AdNetworkWorker w) {
            }
        };

        worker.initWorker();
        assertTrue(worker.isSdkInitialized());
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed]", reported.toString());
        assertFalse(worker.isPrepared());
    }
}
