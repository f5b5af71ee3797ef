package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdfurikunRewardActivityBridgeTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream saved;

    @Before
    public void setUp() {
        try {
            System.loadLibrary("monsterstrike");
        } catch (UnsatisfiedLinkError alreadyLoaded) {
        }
        saved = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(saved);
        AdfurikunRewardActivityBridge.onDestroy();
        AdfurikunRewardActivityBridge.activity = null;
    }

    @Test
    public void loadFailsToTheEngineAndPlayIsNotReady() {
        new AdfurikunRewardActivityBridge(Robolectric.buildActivity(Activity.class).setup().get());
        AdfurikunRewardActivityBridge.initializeWithAppID("reward1");
        AdfurikunRewardActivityBridge.load("reward1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdfurikunRewardActivityBridge.isPrepared("reward1"));
        assertTrue(out.toString(), out.toString().contains("AdfurikunRewardActivityBridge.onPrepareFailure(\"reward1\", 101"));

        AdfurikunRewardActivityBridge.play("reward1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(out.toString(), out.toString().contains("AdfurikunRewardActivityBridge.onFailedPlaying(\"reward1\", \"\", 1000"));
    }

    @Test
    public void withoutActivityNothingReachesTheSdk() {
        AdfurikunRewardActivityBridge.initializeWithAppID("reward2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AdfurikunRewardActivityBridge.rewards.size());
    }
}
