/*
 * Checks the start-up failure screen: an AlertDialogActivity started with an ERR_STRING extra
 * shows a fixed restart message, and tapping its positive button raises a RuntimeException
 * carrying the extra's text once the main looper runs.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {

    @Test
    public void startCrashDialogRaisesTheErrorAfterTheTap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDialogActivity.class)
                .putExtra("ERR_STRING", "no engine");
        Robolectric.buildActivity(AlertDialogActivity.class, intent).setup();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The game could not start. Please restart it.",
                ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        try {
            // The error surfaces while the main looper idles; if idling ends quietly the
            // AssertionError fails the test, and being an Error it is not swallowed by the
            // RuntimeException catch.
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            throw new AssertionError("no error raised");
        } catch (RuntimeException e) {
            assertEquals("no engine", e.getMessage());
        }
    }
}
