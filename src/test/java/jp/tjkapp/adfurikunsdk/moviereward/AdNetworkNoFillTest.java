/*
 * Drives ad network workers through the steps a mediator uses (listener, initCommon, initWorker,
 * then preload, loadAd or play) under Robolectric, and checks which callbacks reach a listener
 * when the network has no ad. Every callback adds a string to the shared reported list, so each
 * assertion compares the exact order and count of reports. The main looper is idled after each
 * step because the expected reports only arrive once posted work runs. setUp gives the SDK a
 * started Activity before each test, and tearDown clears it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColonyInterstitial;

import java.lang.reflect.Constructor;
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
    /**
     * Ordered record of callback names. Assertions compare its toString form, such as "[load
     * failed]", so order and duplicates both matter. JUnit builds a new test instance per method,
     * so the list starts empty in each test.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        // Every worker in these tests is created after the SDK holds a live, fully set-up
        // Activity.
        CytazoSdk.initLocal(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // The activity is held in a static field, so it is cleared to keep it out of the next
        // test.
        CytazoSdk.currentActivity = null;
    }

    /**
     * Builds an AdInfoDetail from settings JSON shaped like a one-element array, then returns that
     * single entry. param is spliced in as raw JSON, so it must already be an object literal. For
     * example, key "6050" gives [{"adnetwork_key": "6050", "user_ad_id": "u1", "param": {...}}].
     */
    private static AdInfoDetail detail(String key, String param) throws Exception {
        AdInfo adInfo = new AdInfo(null);
        AdInfoDetail.getAdInfoDetail("app1", adInfo,
                "[{\"adnetwork_key\": \"" + key + "\", \"user_ad_id\": \"u1\", \"param\": " + param + "}]", false);
        return adInfo.getAdInfoDetailArray().get(0);
    }

    /**
     * Unnamed listener for single-worker tests. It records only prepare success and load failure,
     * so play and close callbacks leave reported unchanged.
     */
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

    /** Names the worker that hears each report, for workers that share one network listener. */
    private AdNetworkWorker.WorkerListener listener(final String name) {
        return new AdNetworkWorker.WorkerListener() {
            public void onPrepareSuccess(AdNetworkWorker worker) {
                reported.add(name + " prepared");
            }

            public void onLoadFail(AdNetworkWorker worker, AdNetworkError error) {
                reported.add(name + " load failed");
            }

            public void onStartPlaying(AdNetworkWorker worker) {
            }

            // Unlike the unnamed listener, this one records finish, play failure and close, so the
            // tests of play and close paths can see them.
            public void onFinishPlaying(AdNetworkWorker worker) {
                reported.add(name + " finished");
            }

            public void onFailedPlaying(AdNetworkWorker worker, CytazoMovieError error) {
                reported.add(name + " play failed");
            }

            public void onAdClose(AdNetworkWorker worker) {
                reported.add(name + " closed");
            }
        };
    }

    /**
     * The listener is set before initCommon and initWorker, so callbacks fired during init are
     * recorded. Idling then runs any work initWorker posted to the main looper.
     */
    private void init(AdNetworkWorker worker, AdInfoDetail detail) {
        worker.workerListener = listener();
        worker.initCommon(detail);
        worker.initWorker();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs init, then preload, and idles again so a posted no-fill result reaches the listener
     * before the assertions.
     */
    private void load(AdNetworkWorker worker, AdInfoDetail detail) {
        init(worker, detail);
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Banner workers report load results to a NativeAdWorker.WorkerListener and playback to a
     * separate video listener, so both are set. A play failure report carries the app id, e.g.
     * "play failed app1" when init was given "app1".
     */
    private void listenToBanner(BannerWorker worker) {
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
                reported.add("play failed " + appId);
            }
        };
    }

    @Test
    public void inMobiInterstitialFindsNoAd() throws Exception {
        AdNetworkWorker_InMobi worker = new AdNetworkWorker_InMobi("6190");
        AdInfoDetail detail = detail("6190", "{\"account_id\": \"a1\", \"placement_id\": \"123\"}");
        // The params are accepted first, so the later load failure can only come from the network
        // finding no ad, not from rejected params.
        assertTrue(worker.isCheckParams(detail.convertParamToBundle()));
        load(worker, detail);
        // The SDK counts as initialised while the worker is not prepared: the failure is a no fill
        // after a successful start.
        assertTrue(worker.isSdkInitialized());
        assertFalse(worker.isPrepared());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void adColonyInterstitialFindsNoAdInItsZone() throws Exception {
        AdNetworkWorker_AdColony worker = new AdNetworkWorker_AdColony("6080");
        AdInfoDetail detail = detail("6080", "{\"app_id\": \"app\", \"zone_id\": \"z1\"}");
        assertTrue(worker.isCheckParams(detail.convertParamToBundle()));
        load(worker, detail);
        assertFalse(worker.isPrepared());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void ironSourceFailureReachesTheWorkerOfItsInstanceId() throws Exception {
        AdInfoDetail detail = detail("6140", "{\"app_key\": \"k1\", \"instance_id\": \"i1\"}");
        // The params check uses a separate instance, so the worker under test has only gone
        // through init and preload when the failure arrives.
        assertTrue(new AdNetworkWorker_IronSource("6140").isCheckParams(detail.convertParamToBundle()));
        AdNetworkWorker_IronSource worker = new AdNetworkWorker_IronSource("6140");
        load(worker, detail);
        assertTrue(worker.isSdkInitialized());
        assertFalse(worker.isPrepared());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void adColonyCloseAfterTheAdFinishedIsACompletedPlay() throws Exception {
        AdNetworkWorker_AdColony worker = new AdNetworkWorker_AdColony("6080");
        init(worker, detail("6080", "{\"app_id\": \"app\", \"zone_id\": \"z1\"}"));
        // The named listener is set after init, so only reports from the close path are recorded,
        // tagged "adcolony".
        worker.workerListener = listener("adcolony");
        // The String constructor is reached by reflection with access checks off. This builds an
        // interstitial for zone z1, the worker's zone, without loading one.
        Constructor<AdColonyInterstitial> filled = AdColonyInterstitial.class.getDeclaredConstructor(String.class);
        filled.setAccessible(true);
        // Calling the worker's network listener directly simulates a close. The test expects a
        // finish report before the close report.
        worker.getAdListener().onClosed(filled.newInstance("z1"));
        assertEquals("[adcolony finished, adcolony closed]", reported.toString());
    }

    @Test
    public void ironSourceLoadAfterAPlayRoutesEachInstanceToItsOwnWorker() throws Exception {
        // Both workers share one network key but have different instance ids. Each load failure
        // must reach only its own worker, both before and after the first worker's play attempt.
        AdNetworkWorker_IronSource first = new AdNetworkWorker_IronSource("6140");
        AdNetworkWorker_IronSource second = new AdNetworkWorker_IronSource("6140");
        init(first, detail("6140", "{\"app_key\": \"k1\", \"instance_id\": \"played1\"}"));
        init(second, detail("6140", "{\"app_key\": \"k1\", \"instance_id\": \"other2\"}"));
        first.workerListener = listener("first");
        second.workerListener = listener("second");
        first.preload();
        second.preload();
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad loaded, play gives first a play failure. The second round of preloads then
        // shows routing by instance id still holds.
        first.play();
        shadowOf(Looper.getMainLooper()).idle();
        first.preload();
        second.preload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first load failed, second load failed, first play failed, first load failed, second load failed]",
                reported.toString());
    }

    @Test
    public void nendVideoFindsNoAd() throws Exception {
        AdNetworkWorker_Nend worker = new AdNetworkWorker_Nend("6050");
        load(worker, detail("6050", "{\"api_key\": \"k1\", \"adspot_id\": \"123\"}"));
        assertFalse(worker.isPrepared());
        // The loading flag is cleared once the failure has been reported.
        assertFalse(worker.getMIsLoading());
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void zucksWithoutFrameIdNeverLoads() throws Exception {
        AdNetworkWorker_Zucks worker = new AdNetworkWorker_Zucks("6100");
        // An empty frame_id gives no report at all, neither success nor failure. Loading the same
        // worker again with a frame id then gives exactly one failure.
        load(worker, detail("6100", "{\"frame_id\": \"\"}"));
        assertEquals("[]", reported.toString());
        load(worker, detail("6100", "{\"frame_id\": \"f1\"}"));
        assertEquals("[load failed]", reported.toString());
    }

    @Test
    public void maioLoadFindsNoAd() throws Exception {
        AdNetworkWorker_Maio worker = new AdNetworkWorker_Maio("6070");
        // This worker is loaded through loadAd rather than preload, so init runs the setup and the
        // load step is called by hand.
        init(worker, detail("6070", "{\"media_id\": \"m1\", \"spot_id\": \"s1\"}"));
        assertTrue(worker.isSdkInitialized());
        worker.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed]", reported.toString());
        assertFalse(worker.isPrepared());
        assertFalse(worker.getMIsLoading());
    }

    @Test
    public void mintegralPreloadFindsNoAd() throws Exception {
        AdNetworkWorker_Mintegral worker = new AdNetworkWorker_Mintegral("6019");
        init(worker, detail("6019", "{\"app_key\": \"k1\", \"app_id\": \"a1\", \"placement_id\": \"p1\", \"unit_id\": \"u1\"}"));
        assertTrue(worker.isSdkInitialized());
        // preload is called only after the SDK reports initialised, so the failure comes from the
        // load itself.
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed]", reported.toString());
        assertFalse(worker.isPrepared());
    }

    @Test
    public void fyberBannerFindsNoAdAndCannotPlay() throws Exception {
        BannerWorker_Fyber worker = new BannerWorker_Fyber("6200");
        listenToBanner(worker);
        // Banner init takes the detail, the app id later carried in play failure reports, and
        // false.
        worker.init(detail("6200", "{\"app_id\": \"f1\", \"placement_id\": \"p1\"}"), "app1", false);
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing after a no fill must report a play failure with the app id rather than stay
        // silent.
        worker.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed, play failed app1]", reported.toString());
    }

    @Test
    public void vungleBannerFindsNoAdAndCannotPlay() throws Exception {
        BannerWorker_Vungle worker = new BannerWorker_Vungle("6030");
        listenToBanner(worker);
        worker.init(detail("6030", "{\"application_id\": \"a1\", \"placement_reference_id\": \"p1\"}"), "app1", false);
        // Idling comes before the isSdkReady check, since readiness is only expected once posted
        // init work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(worker.isSdkReady());
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        worker.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed, play failed app1]", reported.toString());
    }

    @Test
    public void vungleBannerPreloadedAgainReportsOnlyTheNewLoad() throws Exception {
        BannerWorker_Vungle worker = new BannerWorker_Vungle("6030");
        listenToBanner(worker);
        worker.init(detail("6030", "{\"application_id\": \"a1\", \"placement_reference_id\": \"p1\"}"), "app1", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Two preloads run before any idle, and exactly one failure report is expected, not one
        // per call.
        worker.preload();
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load failed]", reported.toString());
    }
}
