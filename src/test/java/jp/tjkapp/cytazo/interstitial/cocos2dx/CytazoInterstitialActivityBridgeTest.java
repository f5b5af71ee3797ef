/*
 * Checks the interstitial bridge against a local AdServerReceiver serving an empty config. The
 * load ends in a prepare failure with the no-inventory message, isPrepared stays false, and play
 * afterwards fails with code 1000.
 */
package jp.tjkapp.cytazo.interstitial.cocos2dx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;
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
    public void configWithoutNetworksIsOutOfStockAndPlayIsNotReady() throws Exception {
        AdServerReceiver adServer = new AdServerReceiver();
        adServer.configs.put("inter1", "{}");
        // The server URL goes into cytazo.server before engine.start is called.
        System.setProperty("cytazo.server", adServer.url());
        engine.start();
        CytazoInterstitialActivityBridge.initializeWithAppID("inter1");
        CytazoInterstitialActivityBridge.loadWithTimeout("inter1", 5f);
        String out = engine.runGlThreadUntil("onPrepareFailure(");
        assertFalse(CytazoInterstitialActivityBridge.isPrepared("inter1"));
        assertTrue(out, out.contains("CytazoInterstitialActivityBridge.onPrepareFailure(\"inter1\", 100, \"Ad request failed due to no inventory"));

        CytazoInterstitialActivityBridge.play("inter1");
        out = engine.runGlThread();
        // The second argument is expected to be empty here, where the app-open bridge gives
        // Unknown.
        assertTrue(out, out.contains("CytazoInterstitialActivityBridge.onFailedPlaying(\"inter1\", \"\", 1000, "));
    }
}
