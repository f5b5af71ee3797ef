/*
 * Drives the app-open ad bridge end to end under Robolectric. Each test points the cytazo.server
 * system property at a local AdServerReceiver, starts the engine and calls the bridge's static
 * entry points. It then runs the GL thread and checks the engine calls it returns as text. The
 * cases are a config with no networks, one network whose load fails, an ad server nobody answers
 * on, and a blank placement ID.
 */
package jp.tjkapp.cytazo.appopenad.cocos2dx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;
import jp.tjkapp.cytazo.EngineSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoAppOpenAdActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();
    /** One ad server for the class: events still queued for it are sent after the test. */
    private static AdServerReceiver adServer;

    @Before
    public void setUp() throws Exception {
        if (adServer == null) {
            adServer = new AdServerReceiver();
        }
        // This is set again before every test because the unreachable-server test points the
        // property at a stopped server; the engine starts only after the property is in place.
        System.setProperty("cytazo.server", adServer.url());
        engine.start();
    }

    @After
    public void tearDown() {
        engine.stop();
        // The bridge's state is static, so it must be torn down or this test's ads and activity
        // carry into the next one.
        CytazoAppOpenAdActivityBridge.onDestroy();
        CytazoAppOpenAdActivityBridge.activity = null;
    }

    @Test
    public void configWithoutNetworksIsOutOfStockAndPlayIsNotReady() throws Exception {
        // An empty config lists no networks, so the load ends in a prepare failure with the
        // no-inventory message rather than a finish.
        adServer.configs.put("open1", "{}");
        CytazoAppOpenAdActivityBridge.initializeWithAppID("open1");
        CytazoAppOpenAdActivityBridge.load("open1", 5f);
        String out = engine.runGlThreadUntil("onPrepareFailure(");
        assertFalse(CytazoAppOpenAdActivityBridge.isPrepared("open1"));
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onPrepareFailure(\"open1\", 100, \"Ad request failed due to no inventory"));

        // Playing a placement that never loaded still reaches the engine, as onFailedPlaying with
        // code 1000.
        CytazoAppOpenAdActivityBridge.play("open1");
        out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onFailedPlaying(\"open1\", \"Unknown\", 1000, "));
    }

    @Test
    public void adMobWorkerIsMadeAndItsFailedLoadIsOutOfStockWithItsError() throws Exception {
        adServer.configs.put("open2", "{\"settings\": [{\"adnetwork_key\": \"6019\", \"param\": {\"ad_unit_id\": \"u\"}}]}");
        CytazoAppOpenAdActivityBridge.initializeWithAppID("open2");
        CytazoAppOpenAdActivityBridge.load("open2", 5f);
        String out = engine.runGlThreadUntil("onPrepareFailure(");
        assertFalse(CytazoAppOpenAdActivityBridge.isPrepared("open2"));
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onPrepareFailure(\"open2\", 100, "));
        // The last argument is array[1], one entry for the config's single setting.
        assertTrue(out, out.contains("array[1])"));
        // Besides the engine call, the ad server must have been sent an ad_lookup event naming
        // network key 6019.
        String received = EngineSupport.receivedUntil(adServer, "ad_lookup");
        assertTrue(received, received.contains("\"adnetwork_key\":\"6019\""));
    }

    @Test
    public void unreachableAdServerIsARequestFailure() throws Exception {
        AdServerReceiver down = new AdServerReceiver();
        System.setProperty("cytazo.server", down.url());
        // Stopping the server after taking its URL leaves an address nothing answers on, so the
        // config request itself fails, with code 104.
        down.stop();
        CytazoAppOpenAdActivityBridge.initializeWithAppID("open3");
        CytazoAppOpenAdActivityBridge.load("open3", 5f);
        String out = engine.runGlThreadUntil("onPrepareFailure(");
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onPrepareFailure(\"open3\", 104, "));
    }

    @Test
    public void invalidPlacementFailsAtOnce() throws Exception {
        // A blank ID fails with 102 without waiting on the ad server, so a single runGlThread is
        // enough.
        CytazoAppOpenAdActivityBridge.initializeWithAppID(" ");
        CytazoAppOpenAdActivityBridge.load(" ", 5f);
        String out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onPrepareFailure(\" \", 102, "));
    }
}
