package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.tjkapp.cytazo.EngineSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdfurikunRewardActivityBridgeTest {
    private final EngineSupport engine = new EngineSupport();

    @After
    public void tearDown() {
        engine.stop();
        AdfurikunRewardActivityBridge.onDestroy();
        AdfurikunRewardActivityBridge.activity = null;
    }

    @Test
    public void loadFailsToTheEngineAndPlayIsNotReady() throws Exception {
        engine.start();
        AdfurikunRewardActivityBridge.initializeWithAppID("reward1");
        AdfurikunRewardActivityBridge.loadWithTimeout("reward1", 3f);
        String out = engine.runGlThread();
        assertFalse(AdfurikunRewardActivityBridge.isPrepared("reward1"));
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onPrepareFailure(\"reward1\", 101, \"No available ADNW"));

        AdfurikunRewardActivityBridge.play("reward1");
        out = engine.runGlThread();
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onFailedPlaying(\"reward1\", \"\", 1000, \"Ad is not ready."));
    }

    @Test
    public void beforeTheGameStartsNothingReachesTheSdk() throws Exception {
        AdfurikunRewardActivityBridge.initializeWithAppID("reward2");
        AdfurikunRewardActivityBridge.load("reward2");
        assertEquals(0, AdfurikunRewardActivityBridge.rewards.size());
    }
}
