/*
 * Tests the banner bridge under Robolectric against a local AdServerReceiver. Its failure test
 * also covers the rectangle and native ad bridges. The config served for a placement decides what
 * load does: the in-house config loads and plays, while networks without workers, a blank ID or a
 * missing config make load fail. Results are read from the text the engine receives on the GL
 * thread and from the container FrameLayout the bridge adds to the activity's content view. Frame
 * calls are checked by recomputing margins and heights from the window size the bridge reports.
 */
package jp.tjkapp.cytazo.banner.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.Base64;

import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;
import jp.tjkapp.cytazo.EngineSupport;
import jp.tjkapp.cytazo.nativead.cocos2dx.CytazoNativeAdActivityBridge;
import jp.tjkapp.cytazo.rectangle.cocos2dx.CytazoRectangleActivityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoBannerActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();
    /**
     * Each test gets a fresh server, and its URL goes into cytazo.server before any test starts
     * the engine.
     */
    private AdServerReceiver adServer;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerReceiver();
        System.setProperty("cytazo.server", adServer.url());
    }

    @After
    public void tearDown() {
        engine.stop();
        CytazoBannerActivityBridge.onDestroy();
        CytazoBannerActivityBridge.activity = null;
        CytazoBannerActivityBridge.bannerContainer = null;
        // The rectangle and native bridges are torn down as well, since the failure test loads
        // through them.
        CytazoRectangleActivityBridge.onDestroy();
        CytazoNativeAdActivityBridge.onDestroy();
    }

    @Test
    public void inHouseBannerIsPlacedOverTheGameLoadsAndPlays() throws Exception {
        adServer.configs.put("banner1", inHouseConfig(adServer));
        engine.start();
        CytazoBannerActivityBridge.initializeWithAppID("banner1", 10, 20, 320, 50);
        // This moves the frame from (10, 20) to (30, 40); the leftMargin of 30 checked below shows
        // that the later call is the one applied.
        CytazoBannerActivityBridge.setFrame("banner1", 30, 40, 320, 50);
        CytazoBannerActivityBridge.loadWithTimeout("banner1", 5f);
        String out = engine.runGlThreadUntil("onBannerLoadFinish(\"banner1\")");
        FrameLayout container = CytazoBannerActivityBridge.bannerContainer;
        ViewGroup bannerView = CytazoBannerActivityBridge.findBanner("banner1").getBannerView();
        assertSame(engine.activity.findViewById(android.R.id.content), container.getParent());
        assertSame(container, bannerView.getParent());
        assertEquals(30, ((FrameLayout.LayoutParams) container.getLayoutParams()).leftMargin);
        // The banner is loaded but not yet shown, so the container stays invisible until showAd.
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerLoadFinish(\"banner1\")"));

        CytazoBannerActivityBridge.showAd("banner1");
        // Runs a second of posted main-looper work so the ad view is added and play starts before
        // the GL thread is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        out = engine.runGlThread();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, bannerView.getChildCount());
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerPlayStart(\"banner1\")"));
        // Five more seconds on the main looper take the in-house ad to the end of play, which is
        // reported with true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerPlayFinish(\"banner1\", true)"));

        CytazoBannerActivityBridge.removeAd("banner1");
        engine.runGlThread();
        // removeAd hides the container and drops the banner, so findBanner then gives null.
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(null, CytazoBannerActivityBridge.findBanner("banner1"));
    }

    @Test
    public void loadRightAfterInitializeOnTheGameThreadLoadsTheBanner() throws Exception {
        adServer.configs.put("banner5", inHouseConfig(adServer));
        engine.start();
        // Initialize and load are issued back to back from another thread, with no GL-thread run
        // between them, and the load must still finish.
        Thread game = new Thread(() -> {
            CytazoBannerActivityBridge.initializeWithAppID("banner5", 0, 0, 320, 50);
            CytazoBannerActivityBridge.load("banner5");
        });
        game.start();
        game.join();
        String out = engine.runGlThreadUntil("onBannerLoadFinish(\"banner5\")");
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerLoadFinish(\"banner5\")"));
    }

    @Test
    public void sdkFailuresWithoutAnErrorReachTheEngine() throws Exception {
        engine.start();
        // Both delegates are called with a null error, and the engine must still get
        // INTERNAL_ERROR's ordinal, an empty message and array[0].
        new CytazoBannerActivityBridge.CytazoBannerLoadDelegate().onBannerLoadError(null, "banner6");
        new CytazoBannerActivityBridge.CytazoBannerVideoDelegate().onBannerViewPlayFail("banner6", null);
        String out = engine.runGlThread();
        int internalError = CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal();
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerLoadError(\"banner6\", " + internalError + ", \"\", array[0])"));
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerPlayFail(\"banner6\", " + internalError + ", \"\", array[0])"));
    }

    /** A config naming the in-house ad (9998) with an image that the ad server serves; its worker is made on pre-init. */
    public static String inHouseConfig(AdServerReceiver adServer) {
        // The image is served at /ad/b.png so that the URL placed in the config below resolves on
        // the same server.
        adServer.contents.put("/ad/b.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        String image = adServer.url() + "/ad/b.png";
        return "{\"config\": {\"pre_init_num\": 1}, \"settings\": [{\"adnetwork_key\": \"9998\", \"user_ad_id\": \"u1\","
                + " \"param\": {\"en\": [\"" + image + "\"], \"ja\": [\"" + image + "\"]}}]}";
    }

    @Test
    public void networksWithoutWorkersFailEachLoadWithTheirErrorsAndABlankAppIdOrMissingConfigFailsAtOnce() throws Exception {
        // Two settings with network keys 6120 and 6090 give one error each, so every load's last
        // argument is array[2].
        String config = "{\"settings\": [{\"adnetwork_key\": \"6120\", \"param\": {\"app_id\": \"1\"}},"
                + " {\"adnetwork_key\": \"6090\", \"param\": {\"appid\": \"2\"}}]}";
        adServer.configs.put("banner3", config);
        adServer.configs.put("rect3", config);
        adServer.configs.put("native3", config);
        engine.start();
        CytazoBannerActivityBridge.initializeWithAppID("banner3", 0, 0, 320, 50);
        // A blank ID is loaded alongside, and native4 has no config on the server; both fail with
        // array[0], at codes 102 and 104.
        CytazoBannerActivityBridge.initializeWithAppID(" ", 0, 0, 320, 50);
        CytazoRectangleActivityBridge.initializeWithAppID("rect3", 0, 0, 300, 250);
        CytazoNativeAdActivityBridge.initializeWithAppID("native3", 0, 0, 320, 180);
        CytazoNativeAdActivityBridge.initializeWithAppID("native4", 0, 0, 320, 180);
        // Runs the initialize work before any load is issued.
        engine.runGlThread();
        CytazoBannerActivityBridge.load("banner3");
        CytazoBannerActivityBridge.load(" ");
        CytazoRectangleActivityBridge.load("rect3");
        CytazoNativeAdActivityBridge.load("native3");
        CytazoNativeAdActivityBridge.load("native4");
        String out = engine.runGlThreadUntil("onBannerLoadError(\"banner3\"", "onBannerLoadError(\" \"",
                "onRectangleLoadError(\"rect3\"", "onNativeAdLoadError(\"native3\"", "onNativeAdLoadError(\"native4\"");
        assertCalled(out, "CytazoBannerActivityBridge.onBannerLoadError(\"banner3\", 100, ", "array[2])");
        assertCalled(out, "CytazoRectangleActivityBridge.onRectangleLoadError(\"rect3\", 100, ", "array[2])");
        assertCalled(out, "CytazoNativeAdActivityBridge.onNativeAdLoadError(\"native3\", 100, ", "array[2])");
        assertCalled(out, "CytazoBannerActivityBridge.onBannerLoadError(\" \", 102, ", "array[0])");
        assertCalled(out, "CytazoNativeAdActivityBridge.onNativeAdLoadError(\"native4\", 104, ", "array[0])");

        // Showing a placement whose load failed is reported as a play failure with code 1000 on
        // each bridge.
        CytazoBannerActivityBridge.showAd("banner3");
        CytazoRectangleActivityBridge.showAd("rect3");
        CytazoNativeAdActivityBridge.showAd("native3");
        out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerPlayFail(\"banner3\", 1000, "));
        assertTrue(out, out.contains("CytazoRectangleActivityBridge.onRectanglePlayFail(\"rect3\", 1000, "));
        assertTrue(out, out.contains("CytazoNativeAdActivityBridge.onNativeAdPlayFail(\"native3\", 1000, "));
    }

    /** The engine got the call that starts so and whose last argument ends so. */
    private static void assertCalled(String out, String start, String end) {
        int at = out.indexOf(start);
        // This passes only when the first close paren followed by a newline after start is the
        // last character of end, so end closes that same call's line. For example, with ",
        // array[2])" plus a newline, both indexes land on the final paren. If start is missing, at
        // is -1 and the check fails.
        assertTrue(out, at >= 0 && out.indexOf(")\n", at) == out.indexOf(end, at) + end.length() - 1);
    }

    @Test
    public void gravityFramesAreMeasuredOnTheWindow() throws Exception {
        engine.start();
        CytazoBannerActivityBridge.initializeWithAppID("banner2");
        engine.runGlThread();
        // The expectations below are computed from this size, not fixed pixels, so they hold for
        // any window Robolectric gives.
        Point size = CytazoBannerActivityBridge.getDecorSize(engine.activity);
        assertTrue(size.x > 0 && size.y > 0);

        // On a 640x960 base, a 320x96 frame is half the width and a tenth of the height, centered
        // across and at the bottom for 1 and 2. For a 1080x1920 window that is width 540, height
        // 192, leftMargin 270 and topMargin 1728.
        CytazoBannerActivityBridge.setFrameGravity("banner2", 640, 960, 320, 96, 1, 2);
        engine.runGlThread();
        // The same LayoutParams object is read again after the later frame calls, so the checks
        // rely on the bridge updating it in place.
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) CytazoBannerActivityBridge.bannerContainer.getLayoutParams();
        int height = (int) (size.y * 0.1f);
        assertEquals((int) (size.x * 0.5 - (int) (size.x * 0.5f) * 0.5), frame.leftMargin);
        assertEquals(size.y - height, frame.topMargin);
        assertEquals(height, CytazoBannerActivityBridge.findBanner("banner2").getBannerView().getLayoutParams().height);

        // An x of 160 on the 640 base is a quarter of the width, and a y of 960 on a 960-high base
        // gives a top margin of 0, so y here counts up from the bottom.
        CytazoBannerActivityBridge.setConvertFrame("banner2", 640, 960, 160, 960, 320, 96);
        engine.runGlThread();
        assertEquals((int) (size.x * 0.25f), frame.leftMargin);
        assertEquals(0, frame.topMargin);

        CytazoBannerActivityBridge.setFitWidthFrame("banner2", 640, 100, 2);
        engine.runGlThread();
        // The width fills the window and the height keeps the 640:100 ratio. A 1080-wide window
        // gives (int)(1080 * 0.15625) = 168, placed at the bottom by argument 2.
        height = (int) (size.x * (100f / 640));
        assertEquals(size.y - height, frame.topMargin);
        assertEquals(height, CytazoBannerActivityBridge.findBanner("banner2").getBannerView().getLayoutParams().height);
    }
}
