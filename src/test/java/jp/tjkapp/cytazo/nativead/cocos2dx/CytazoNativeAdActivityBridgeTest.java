/*
 * Tests the native ad bridge under Robolectric. An in-house config served by a local
 * AdServerReceiver is loaded into a view inside a container FrameLayout on the activity's content
 * view, shown, and then refitted to the window width. Direct delegate calls with null errors check
 * that failures still reach the engine. Engine calls are read as text from the GL thread, and
 * tearDown clears the bridge's static activity and container.
 */
package jp.tjkapp.cytazo.nativead.cocos2dx;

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

import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;
import jp.tjkapp.cytazo.EngineSupport;
import jp.tjkapp.cytazo.banner.cocos2dx.CytazoBannerActivityBridgeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoNativeAdActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();

    @After
    public void tearDown() {
        engine.stop();
        CytazoNativeAdActivityBridge.onDestroy();
        CytazoNativeAdActivityBridge.appActivity = null;
        CytazoNativeAdActivityBridge.adContainer = null;
    }

    @Test
    public void inHouseNativeAdIsPlacedOverTheGameLoadsAndPlays() throws Exception {
        AdServerReceiver adServer = new AdServerReceiver();
        adServer.configs.put("native1", CytazoBannerActivityBridgeTest.inHouseConfig(adServer));
        System.setProperty("cytazo.server", adServer.url());
        engine.start();
        CytazoNativeAdActivityBridge.initializeWithAppID("native1", 0, 0, 320, 180);
        // The GL thread runs the initialize work before setFrame and load are issued.
        engine.runGlThread();
        // This moves the frame from (0, 0) to (5, 6); the topMargin of 6 checked below shows that
        // the later frame is the one applied.
        CytazoNativeAdActivityBridge.setFrame("native1", 5, 6, 320, 180);
        CytazoNativeAdActivityBridge.load("native1");
        String out = engine.runGlThreadUntil("onNativeAdLoadFinish(\"native1\")");
        FrameLayout container = CytazoNativeAdActivityBridge.adContainer;
        ViewGroup nativeAdView = (ViewGroup) CytazoNativeAdActivityBridge.getAd("native1").getNativeAdView();
        assertSame(engine.activity.findViewById(android.R.id.content), container.getParent());
        assertSame(container, nativeAdView.getParent());
        assertEquals(6, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
        assertTrue(out, out.contains("CytazoNativeAdActivityBridge.onNativeAdLoadFinish(\"native1\")"));

        CytazoNativeAdActivityBridge.showAd("native1");
        // One second of main-looper time lets the posted show work add the ad view and start play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        out = engine.runGlThread();
        assertEquals(View.VISIBLE, container.getVisibility());
        // Once play starts, the in-house ad puts exactly one child in the native ad view.
        assertEquals(1, nativeAdView.getChildCount());
        assertTrue(out, out.contains("CytazoNativeAdActivityBridge.onNativeAdPlayStart(\"native1\")"));

        // fit to the window's width, keeping the 640x100 base's aspect, at the bottom
        CytazoNativeAdActivityBridge.setFitWidthFrame("native1", 640, 100, 2);
        // Drains the main looper so the refit has been applied before the margin is read.
        shadowOf(Looper.getMainLooper()).idle();
        Point size = CytazoNativeAdActivityBridge.getDisplaySize(engine.activity);
        // For a 1080x1920 display the height is (int)(1080 * 0.15625) = 168, so the expected
        // topMargin is 1920 - 168 = 1752.
        assertEquals(size.y - (int) (size.x * (100f / 640)), ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
    }

    @Test
    public void sdkFailuresWithoutAnErrorReachTheEngine() throws Exception {
        engine.start();
        // Both delegates are called with a null error, and the engine must still get
        // INTERNAL_ERROR's ordinal, an empty message and array[0].
        new CytazoNativeAdActivityBridge.CytazoNativeAdLoadDelegate().onNativeAdLoadError(null, "native2");
        new CytazoNativeAdActivityBridge.CytazoNativeAdVideoDelegate().onNativeAdViewPlayFail("native2", null);
        String out = engine.runGlThread();
        int internalError = CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal();
        assertTrue(out, out.contains("CytazoNativeAdActivityBridge.onNativeAdLoadError(\"native2\", " + internalError + ", \"\", array[0])"));
        assertTrue(out, out.contains("CytazoNativeAdActivityBridge.onNativeAdPlayFail(\"native2\", " + internalError + ", \"\", array[0])"));
    }
}
