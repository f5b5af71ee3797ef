package jp.tjkapp.cytazo.interstitial.cocos2dx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.tjkapp.cytazo.EngineSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoInterstitialActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();

    @After
    public void tearDown() {
        engine.stop();
        CytazoInterstitialActivityBridge.onDestroy();
        CytazoInterstitialActivityBridge.activity = null;
    }

    @Test
    public void loadFailsToTheEngineAndPlayIsNotReady() throws Exception {
        engine.start();
        CytazoInterstitialActivityBridge.initializeWithAppID("inter1");
        CytazoInterstitialActivityBridge.load("inter1");
        String out = engine.runGlThread();
        assertFalse(CytazoInterstitialActivityBridge.isPrepared("inter1"));
        assertTrue(out, out.contains("CytazoInterstitialActivityBridge.onPrepareFailure(\"inter1\", 101, "));

        CytazoInterstitialActivityBridge.play("inter1");
        out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoInterstitialActivityBridge.onFailedPlaying(\"inter1\", \"\", 1000, "));
    }
}
