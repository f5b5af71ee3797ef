/*
 * Drives the game's exit paths and the dialogs the engine raises, on a game opened with
 * Start.launch. Results are read from Robolectric's shadows of the process, the alarm manager and
 * the dialogs.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitAndAlertsTest {

    /**
     * Fetched from the same application the game runs in, so its shadow holds the alarms the game
     * schedules.
     */
    private final AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

    @After
    public void tearDown() {
        Start.quit();
        // Kills stay recorded across tests, so they are cleared here; otherwise wasKilled would
        // pass in the next test without a new kill.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void aRestartEndsTheProcessAndComesBackInTwoSeconds() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        MonsterStrike.restrtGameImmediately();
        assertTrue(game.get().isFinishing());
        // The lifecycle is run all the way to destroyed before the kill is checked.
        game.pause().stop().destroy();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(MonsterStrike.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        // Passes for a trigger between one and three seconds from now; a trigger at now plus 2300
        // ms gives a difference of 300.
        assertTrue(Math.abs(restart.getTriggerAtMs() - System.currentTimeMillis() - 2000) < 1000);
    }

    @Test
    public void anExitEndsTheProcessOnly() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        MonsterStrike.finishGameImmediately();
        game.pause().stop().destroy();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // No alarm at all is what tells an exit from a restart.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theEngineShowsAlertsAndTheLicenceErrorEndsTheGame() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        MonsterStrike.showAlertMessage("Maintenance", "The server is under maintenance.");
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Maintenance", shadowOf(alert).getTitle().toString());

        game.get().showDRMError("Licence not valid");
        AlertDialog drm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Licence not valid", shadowOf(drm).getMessage().toString());
        // The game is checked for finishing only after the main looper is idled following the
        // click.
        drm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.get().isFinishing());
    }
}
