package jp.tjkapp.cytazo.appopenad.cocos2dx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.tjkapp.cytazo.EngineSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoAppOpenAdActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();

    @After
    public void tearDown() {
        engine.stop();
        CytazoAppOpenAdActivityBridge.onDestroy();
        CytazoAppOpenAdActivityBridge.activity = null;
    }

    @Test
    public void configWithoutNetworksIsOutOfStockAndPlayIsNotReady() throws Exception {
        engine.start();
        CytazoAppOpenAdActivityBridge.initializeWithAppID("open1");
        CytazoAppOpenAdActivityBridge.load("open1", 5f);
        String out = engine.runGlThread();
        out = engine.runGlThread();
        assertFalse(CytazoAppOpenAdActivityBridge.isPrepared("open1"));
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onPrepareFailure(\"open1\", 100, \"Ad request failed due to no inventory"));

        CytazoAppOpenAdActivityBridge.play("open1");
        out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onFailedPlaying(\"open1\", \"Unknown\", 1000, "));
    }

    @Test
    public void invalidPlacementFailsAtOnce() throws Exception {
        engine.start();
        CytazoAppOpenAdActivityBridge.initializeWithAppID(" ");
        CytazoAppOpenAdActivityBridge.load(" ", 5f);
        String out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onPrepareFailure(\" \", 102, "));
    }
}
