package jp.tjkapp.cytazo.rectangle.cocos2dx;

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
    public void rectangleIsPlacedOverTheGameAndLoadFailsToTheEngine() throws Exception {
        engine.start();
        CytazoRectangleActivityBridge.initializeWithAppID("rect1", 10, 20, 300, 250);
        CytazoRectangleActivityBridge.setFrame("rect1", 15, 25, 300, 250);
        CytazoRectangleActivityBridge.loadWithTimeout("rect1", 5f);
        String out = engine.runGlThread();
        FrameLayout container = CytazoRectangleActivityBridge.container;
        assertSame(engine.activity.findViewById(android.R.id.content), container.getParent());
        assertSame(container, CytazoRectangleActivityBridge.getRectangle("rect1").getRectangleView().getParent());
        assertEquals(25, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
        assertTrue(out, out.contains("CytazoRectangleActivityBridge.onRectangleLoadError(\"rect1\", 101, "));

        CytazoRectangleActivityBridge.showAd("rect1");
        out = engine.runGlThread();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(out, out.contains("CytazoRectangleActivityBridge.onRectanglePlayFail(\"rect1\", 1000, "));
    }
}
