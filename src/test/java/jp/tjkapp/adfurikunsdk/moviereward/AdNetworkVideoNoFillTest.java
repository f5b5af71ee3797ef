package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IronSource, Vungle, nend and Zucks workers load as their mediator drives them; no ad is found. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkVideoNoFillTest {
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        CytazoSdk.initLocal(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        CytazoSdk.currentActivity = null;
    }

    private static AdInfoDetail detail(String key, String param) throws Exception {
        AdInfo adInfo = new AdInfo(null);
        AdInfoDetail.getAdInfoDetail("app1", adInfo,
                "[{\"adnetwork_key\": \"" + key + "\", \"param\": " + param + "}]", false);
        return adInfo.getAdInfoDetailArray().get(0);
    }

    private void load(AdNetworkWorker worker, AdInfoDetail detail) {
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
        worker.initCommon(detail);
        worker.initWorker();
        shadowOf(Looper.getMainLooper()).idle();
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ironSourceFailureReachesTheWorkerOfItsInstanceId() throws Exception {
        AdInfoDetail detail = detail("6140", "{\"app_key\": \"k1\", \"instance_id\": \"i1\"}");
        assertTrue(new AdNetworkWorker_IronSource("6140").isCheckParams(detail.convertParamToBundle()));
        AdNetworkWorker_IronSource worker = new AdNetworkWorker_IronSource("6140");
        load(worker, detail);
        assertTrue(worker.isSdkInitialized());
        assertFalse(worker.isPrepared());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void nendVideoFindsNoAd() throws Exception {
        AdNetworkWorker_Nend worker = new AdNetworkWorker_Nend("6050");
        load(worker, detail("6050", "{\"api_key\": \"k1\", \"adspot_id\": \"123\"}"));
        assertFalse(worker.isPrepared());
        assertFalse(worker.getMIsLoading());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void zucksWithoutFrameIdNeverLoads() throws Exception {
        AdNetworkWorker_Zucks worker = new AdNetworkWorker_Zucks("6100");
        load(worker, detail("6100", "{\"frame_id\": \"\"}"));
        assertEquals("[]", reported.toString());
        load(worker, detail("6100", "{\"frame_id\": \"f1\"}"));
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void vungleBannerFindsNoAdAndCannotPlay() throws Exception {
        BannerWorker_Vungle worker = new BannerWorker_Vungle("6030");
        worker.workerListener = new NativeAdWorker.WorkerListener() {
            public void onLoadSuccess(NativeAdWorker w, CytazoNativeAdInfo info) {
                reported.add("loaded");
            }

            public void onLoadFail(AdNetworkError error) {
                reported.add("load failed");
            }
        };
        worker.bannerVideoListener = new CytazoBannerVideoListener() {
            public void onBannerViewPlayStart(String appId) {
            }

            public void onBannerViewClicked(String appId) {
            }

            public void onBannerViewPlayFinish(String appId, boolean finished) {
            }

            public void onBannerViewPlayFail(String appId, CytazoMovieError error) {
                reported.add("play failed");
            }
        };
        worker.init(detail("6030", "{\"application_id\": \"a1\", \"placement_reference_id\": \"p1\"}"), "app1", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(worker.isSdkReady());
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        worker.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed, play failed]", reported.toString());
    }
}
