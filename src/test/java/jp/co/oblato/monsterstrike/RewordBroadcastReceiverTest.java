/*
 * Checks that a receiver started on an activity answers the billing PURCHASES_UPDATED broadcast
 * with a "Purchase" alert, and that the same broadcast shows no new dialog once the receiver is
 * stopped.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewordBroadcastReceiverTest {

    @Test
    public void purchasesUpdatedShowsTheDialogUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewordBroadcastReceiver.start(activity);
        // setPackage makes the broadcast explicit to the app's own package, so the receiver
        // registered by start gets it.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(activity.getPackageName()));
        // Broadcasts reach receivers through the main looper, so the dialog exists only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Purchase", shown.getTitle().toString());
        assertEquals("Your purchase has been received.", shown.getMessage().toString());

        RewordBroadcastReceiver.stop(activity);
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first one, which shows that the broadcast sent after stop
        // built no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
    }
}
