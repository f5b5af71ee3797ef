package jp.tjkapp.cytazo.appopenad.cocos2dx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;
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
    public void configuredNetworksAreTriedInTurnAndTheirFailedLoadsReachTheEngine() throws Exception {
        AdServerReceiver adServer = new AdServerReceiver();
        adServer.configs.put("open2", "{\"settings\": ["
                + "{\"adnetwork_key\": \"6120\", \"param\": {\"app_key\": \"k\", \"app_id\": \"1\", \"placement_id\": \"p\", \"unit_id\": \"u\"}},"
                + "{\"adnetwork_key\": \"6090\", \"param\": {\"appid\": \"2\", \"ad_slot_id\": \"s\"}}]}");
        String saved = System.getProperty("cytazo.server");
        System.setProperty("cytazo.server", adServer.url());
        try {
            engine.start();
            CytazoAppOpenAdActivityBridge.initializeWithAppID("open2");
            CytazoAppOpenAdActivityBridge.load("open2", 5f);
            String out = engine.runGlThread();
            out = engine.runGlThread();
            assertFalse(CytazoAppOpenAdActivityBridge.isPrepared("open2"));
            assertTrue(out, out.contains("CytazoAppOpenAdActivityBridge.onPrepareFailure(\"open2\", 100, "));
            for (int i = 0; i < 100 && adServer.received.toString().split("ad_lookup").length < 3; i++) {
                Thread.sleep(50);
            }
            String lookups = adServer.received.toString();
            assertTrue(lookups, lookups.indexOf("\"adnetwork_key\":\"6120\"") > 0);
            assertTrue(lookups, lookups.indexOf("\"adnetwork_key\":\"6090\"") > 0);
        } finally {
            if (saved == null) {
                System.clearProperty("cytazo.server");
            } else {
                System.setProperty("cytazo.server", saved);
            }
        }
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
