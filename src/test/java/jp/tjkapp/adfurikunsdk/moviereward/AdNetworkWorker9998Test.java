package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkWorker9998Test {
    @Test
    public void aLoadPastTheDailyCapFailsAtOnce() throws Exception {
        CytazoSdk.initLocal(Robolectric.buildActivity(Activity.class).setup().get());
        AdInfo adInfo = new AdInfo(null);
        AdInfoDetail.getAdInfoDetail("app1", adInfo, "[{\"adnetwork_key\": \"9998\", \"user_ad_id\": \"u1\", \"param\":"
                + " {\"en\": [\"http://localhost:1/a.png\"], \"ja\": [\"http://localhost:1/a.png\"], \"playback_frequency\": \"1\"}}]", false);
        AdNetworkWorker_9998 worker = new AdNetworkWorker_9998();
        final List<String> reported = new ArrayList<>();
        worker.workerListener = new AdNetworkWorker.WorkerListener() {
            public void onPrepareSuccess(AdNetworkWorker w) {
                reported.add("prepared");
            }

            public void onLoadFail(AdNetworkWorker w, AdNetworkError error) {
                reported.add("load failed");
            }

            public void onStartPlaying(AdNetworkWorker w) {
                reported.add("started");
            }

            public void onFinishPlaying(AdNetworkWorker w) {
            }

            public void onFailedPlaying(AdNetworkWorker w, CytazoMovieError error) {
            }

            public void onAdClose(AdNetworkWorker w) {
            }
        };

        worker.init(adInfo.getAdInfoDetailArray().get(0), null);
        assertTrue(worker.isCheckParams(worker.getOptions()));
        assertTrue(worker.checkFrequency());
        worker.startPlaying();
        worker.preload();
        assertEquals("[started, load failed]", reported.toString());
    }
}
