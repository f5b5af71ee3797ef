/*
 * Tests the rectangle bridge under Robolectric. An in-house config served by a local
 * AdServerReceiver is loaded into a view inside a container FrameLayout on the activity's content
 * view, shown, and then refitted to the window width. Direct delegate calls with null errors check
 * that failures still reach the engine. Engine calls are read as text from the GL thread, and
 * tearDown clears the bridge's static activity and container.
 */
package jp.tjkapp.cytazo.rectangle.cocos2dx;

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
public class CytazoRectangleActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();

    @After
    public void tearDown() {
        engine.stop();
        CytazoRectangleActivityBridge.onDestroy();
        CytazoRectangleActivityBridge.activity = null;
        CytazoRectangleActivityBridge.container = null;
    }

    @Test
    public void inHouseRectangleIsPlacedOverTheGameLoadsAndPlays() throws Exception {
        AdServerReceiver adServer = new AdServerReceiver();
        adServer.configs.put("rect1", CytazoBannerActivityBridgeTest.inHouseConfig(adServer));
        System.setProperty("cytazo.server", adServer.url());
        engine.start();
        CytazoRectangleActivityBridge.initializeWithAppID("rect1", 10, 20, 300, 250);
        // The rectangle is initialized at (10, 20) and moved to (15, 25) before load; the
        // topMargin of 25 checked below comes from this setFrame.
        CytazoRectangleActivityBridge.setFrame("rect1", 15, 25, 300, 250);
        CytazoRectangleActivityBridge.loadWithTimeout("rect1", 5f);
        String out = engine.runGlThreadUntil("onRectangleLoadFinish(\"rect1\")");
        FrameLayout container = CytazoRectangleActivityBridge.container;
        ViewGroup rectangleView = (ViewGroup) CytazoRectangleActivityBridge.getRectangle("rect1").getRectangleView();
        assertSame(engine.activity.findViewById(android.R.id.content), container.getParent());
        assertSame(container, rectangleView.getParent());
        assertEquals(25, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
        assertTrue(out, out.contains("CytazoRectangleActivityBridge.onRectangleLoadFinish(\"rect1\")"));

        CytazoRectangleActivityBridge.showAd("rect1");
        // One second of main-looper time lets the posted show work add the ad view and start play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        out = engine.runGlThread();
        assertEquals(View.VISIBLE, container.getVisibility());
        // Once play starts, the in-house ad puts exactly one child in the rectangle view.
        assertEquals(1, rectangleView.getChildCount());
        assertTrue(out, out.contains("CytazoRectangleActivityBridge.onRectanglePlayStart(\"rect1\")"));

        // fit to the window's width, keeping the 640x100 base's aspect, at the bottom
        CytazoRectangleActivityBridge.setFitWidthFrame("rect1", 640, 100, 2);
        // Drains the main looper so the refit has been applied before the margin is read.
        shadowOf(Looper.getMainLooper()).idle();
        Point size = CytazoRectangleActivityBridge.getWindowSize(engine.activity);
        // For a 1080x1920 window the height is (int)(1080 * 0.15625) = 168, so the expected
        // topMargin is 1920 - 168 = 1752.
        assertEquals(size.y - (int) (size.x * (100f / 640)), ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
    }

    @Test
    public void sdkFailuresWithoutAnErrorReachTheEngine() throws Exception {
        engine.start();
        // Both delegates are called with a null error, and the engine must still get
        // INTERNAL_ERROR's ordinal, an empty message and array[0].
        new CytazoRectangleActivityBridge.CytazoRectangleLoadDelegate().onRectangleLoadError(null, "rect2");
        new CytazoRectangleActivityBridge.CytazoRectangleVideoDelegate().onRectangleViewPlayFail("rect2", null);
        String out = engine.runGlThread();
        int internalError = CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal();
        assertTrue(out, out.contains("CytazoRectangleActivityBridge.onRectangleLoadError(\"rect2\", " + internalError + ", \"\", array[0])"));
        assertTrue(out, out.contains("CytazoRectangleActivityBridge.onRectanglePlayFail(\"rect2\", " + internalError + ", \"\", array[0])"));
    }
}
