package jp.tjkapp.cytazo.banner.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import jp.tjkapp.cytazo.EngineSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoBannerActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();

    @After
    public void tearDown() {
        engine.stop();
        CytazoBannerActivityBridge.onDestroy();
        CytazoBannerActivityBridge.activity = null;
        CytazoBannerActivityBridge.bannerContainer = null;
    }

    @Test
    public void bannerIsPlacedOverTheGameAndLoadFailsToTheEngine() throws Exception {
        engine.start();
        CytazoBannerActivityBridge.initializeWithAppID("banner1", 10, 20, 320, 50);
        CytazoBannerActivityBridge.setFrame("banner1", 30, 40, 320, 50);
        CytazoBannerActivityBridge.loadWithTimeout("banner1", 5f);
        String out = engine.runGlThread();
        FrameLayout container = CytazoBannerActivityBridge.bannerContainer;
        assertSame(engine.activity.findViewById(android.R.id.content), container.getParent());
        assertSame(container, CytazoBannerActivityBridge.findBanner("banner1").getBannerView().getParent());
        assertEquals(30, ((FrameLayout.LayoutParams) container.getLayoutParams()).leftMargin);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerLoadError(\"banner1\", 101, "));

        CytazoBannerActivityBridge.showAd("banner1");
        out = engine.runGlThread();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(out, out.contains("CytazoBannerActivityBridge.onBannerPlayFail(\"banner1\", 1000, "));

        CytazoBannerActivityBridge.removeAd("banner1");
        engine.runGlThread();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(null, CytazoBannerActivityBridge.findBanner("banner1"));
    }

    @Test
    public void gravityFramesAreMeasuredOnTheWindow() throws Exception {
        engine.start();
        CytazoBannerActivityBridge.initializeWithAppID("banner2");
        engine.runGlThread();
        Point size = CytazoBannerActivityBridge.getDecorSize(engine.activity);
        assertTrue(size.x > 0 && size.y > 0);

        CytazoBannerActivityBridge.setFrameGravity("banner2", 640, 960, 320, 96, 1, 2);
        engine.runGlThread();
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) CytazoBannerActivityBridge.bannerContainer.getLayoutParams();
        int height = (int) (size.y * 0.1f);
        assertEquals((int) (size.x * 0.5 - (int) (size.x * 0.5f) * 0.5), frame.leftMargin);
        assertEquals(size.y - height, frame.topMargin);
        assertEquals(height, CytazoBannerActivityBridge.findBanner("banner2").getBannerView().getLayoutParams().height);

        CytazoBannerActivityBridge.setConvertFrame("banner2", 640, 960, 160, 960, 320, 96);
        engine.runGlThread();
        assertEquals((int) (size.x * 0.25f), frame.leftMargin);
        assertEquals(0, frame.topMargin);
    }
}
