package jp.tjkapp.cytazo.nativead.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import jp.tjkapp.cytazo.EngineSupport;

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
    public void nativeAdIsPlacedOverTheGameAndLoadFailsToTheEngine() throws Exception {
        engine.start();
        CytazoNativeAdActivityBridge.initializeWithAppID("native1", 0, 0, 320, 180);
        engine.runGlThread();
        CytazoNativeAdActivityBridge.setFrame("native1", 5, 6, 320, 180);
        CytazoNativeAdActivityBridge.load("native1");
        String out = engine.runGlThread();
        FrameLayout container = CytazoNativeAdActivityBridge.adContainer;
        assertSame(engine.activity.findViewById(android.R.id.content), container.getParent());
        assertSame(container, CytazoNativeAdActivityBridge.getAd("native1").getNativeAdView().getParent());
        assertEquals(6, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
        assertTrue(out, out.contains("CytazoNativeAdActivityBridge.onNativeAdLoadError(\"native1\", 101, "));

        CytazoNativeAdActivityBridge.showAd("native1");
        out = engine.runGlThread();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(out, out.contains("CytazoNativeAdActivityBridge.onNativeAdPlayFail(\"native1\", 1000, "));
    }
}
