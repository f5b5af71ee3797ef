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

/** Each worker family loads as its mediator drives it; the network finds no ad and the listener hears it. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkNoFillTest {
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
                "[{\"adnetwork_key\": \"" + key + "\", \"user_ad_id\": \"u1\", \"param\": " + param + "}]", false);
        return adInfo.getAdInfoDetailArray().get(0);
    }

    private AdNetworkWorker.WorkerListener listener() {
        return new AdNetworkWorker.WorkerListener() {
            public void onPrepareSuccess(AdNetworkWorker worker) {
                reported.add("prepared");
            }

            public void onLoadFail(AdNetworkWorker worker, AdNetworkError error) {
                reported.add("load failed");
            }

            public void onStartPlaying(AdNetworkWorker worker) {
            }

            public void onFinishPlaying(AdNetworkWorker worker) {
            }

            public void onFailedPlaying(AdNetworkWorker worker, CytazoMovieError error) {
            }

            public void onAdClose(AdNetworkWorker worker) {
            }
        };
    }

    private void load(AdNetworkWorker worker, AdInfoDetail detail) {
        assertTrue(worker.isCheckParams(detail.convertParamToBundle()));
        worker.workerListener = listener();
        worker.initCommon(detail);
        worker.initWorker();
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inMobiInterstitialFindsNoAd() throws Exception {
        AdNetworkWorker_InMobi worker = new AdNetworkWorker_InMobi("6190");
        load(worker, detail("6190", "{\"account_id\": \"a1\", \"placement_id\": \"123\"}"));
        assertTrue(worker.isSdkInitialized());
        assertFalse(worker.isPrepared());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void adColonyInterstitialFindsNoAdInItsZone() throws Exception {
        AdNetworkWorker_AdColony worker = new AdNetworkWorker_AdColony("6080");
        load(worker, detail("6080", "{\"app_id\": \"app\", \"zone_id\": \"z1\"}"));
        assertFalse(worker.isPrepared());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void fyberBannerFindsNoAdAndCannotPlay() throws Exception {
        BannerWorker_Fyber worker = new BannerWorker_Fyber("6200");
        List<String> banner = new ArrayList<>();
        worker.workerListener = new NativeAdWorker.WorkerListener() {
            public void onLoadSuccess(NativeAdWorker w, CytazoNativeAdInfo info) {
                banner.add("loaded");
            }

            public void onLoadFail(AdNetworkError error) {
                banner.add("load failed");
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
                banner.add("play failed " + appId);
            }
        };
        worker.init(detail("6200", "{\"app_id\": \"f1\", \"placement_id\": \"p1\"}"), "app1", false);
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        worker.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed, play failed app1]", banner.toString());
    }
}
