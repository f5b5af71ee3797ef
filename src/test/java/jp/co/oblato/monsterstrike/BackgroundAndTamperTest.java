/*
 * Exercises two hooks of the running game under Robolectric, the emulator tamper check and the
 * background timer, each observed through the engine-call text that Start.engine returns for an
 * action. Each test starts the game with Start.launch and tearDown quits it, so static state does
 * not pass to the next test.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import jp.co.oblato.monsterstrike.googleplay.SafetyNetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAndTamperTest {

    @After
    public void tearDown() {
        Start.quit();
    }

    @Test
    public void anEmulatorIsReportedAndFlaggedWhenTheEngineSaysSo() {
        Start.launch(null);

        String unflagged = Start.engine(TamperAction::emulatorDetectionTamperAction);
        // The engine.isEFlag property makes isEFlag answer true, which adds the setEFlag call; it
        // is cleared in finally so no later test sees it.
        System.setProperty("engine.isEFlag", "true");
        String flagged;
        try {
            flagged = Start.engine(TamperAction::emulatorDetectionTamperAction);
        } finally {
            System.clearProperty("engine.isEFlag");
        }

        assertEquals("engine: MonsterStrike.setEDetect()\nengine: MonsterStrike.isEFlag()\n", unflagged);
        assertEquals("engine: MonsterStrike.setEDetect()\nengine: MonsterStrike.isEFlag()\nengine: MonsterStrike.setEFlag()\n", flagged);
    }

    @Test
    public void theBackgroundTickRunsOnceUntilTheGameComesBack() throws Exception {
        ActivityController<MonsterStrike> game = Start.launch(null);

        BackgroundLooper.onGameToBackground();
        Timer ticking = BackgroundLooper.timer;
        // A second background event must neither stop the running state nor replace the timer, so
        // the tick is scheduled once.
        BackgroundLooper.onGameToBackground();
        assertTrue(BackgroundLooper.running);
        assertSame(ticking, BackgroundLooper.timer);
        // The 120 ms sleep lets the timer fire before the GL thread work runs; the first engine
        // call must then be backgroundLooper.
        Thread.sleep(120);
        String engine = Start.engine(() -> {
            try {
                Start.runGlThread();
            } catch (Exception e) {
                // Checked exceptions are wrapped so the action can throw them and the test fails
                // with the cause attached.
                throw new AssertionError(e);
            }
        });
        assertTrue(engine, engine.startsWith("engine: BackgroundLooper.backgroundLooper()\n"));

        BackgroundLooper.onGameBackToForeground();
        // Coming back to the foreground clears both the running flag and the timer reference.
        assertFalse(BackgroundLooper.running);
        assertNull(BackgroundLooper.timer);

        // A reCAPTCHA check that got no answer is marked for a new call when the game resumes.
        SafetyNetManager.StartRecaptchaCheck();
        assertEquals(2, SafetyNetManager.GetRecaptchaStatus());
        SafetyNetManager.recaptchaStatus = 1;
        game.pause().resume();
        assertEquals(-3, SafetyNetManager.GetRecaptchaStatus());
    }
}
