/*
 * Follows a push message from the receiver registered in the manifest, through GcmIntentService,
 * to the notification manager. It checks the shown notification, a message without an id and a
 * deleted-messages notice.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    @After
    public void tearDown() {
        Start.quit();
    }

    @Test
    public void aGcmMessageIsShownAsANotification() {
        Start.launch(null);
        Application app = RuntimeEnvironment.getApplication();
        // Every extra is a string, the id included; setPackage limits the receiver query to this
        // app.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Maintenance").putExtra("message", "Back at noon").putExtra("notificationId", "5");
        // Confirms that the manifest registers GcmBroadcastReceiver for this action within the
        // package.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(received, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(GcmBroadcastReceiver.class.getName())));

        // Clearing earlier services makes the next started service the one the receiver starts.
        shadowOf(app).clearStartedServices();
        new GcmBroadcastReceiver().onReceive(app, received);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // onHandleIntent is called directly on the created service, so the handling runs
        // synchronously in the test.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The string extra "5" becomes notification id 5.
        Notification shown = shadowOf(notifications).getNotification(5);
        assertEquals("Maintenance", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MonsterStrike.FireBase_ChannelId, shown.getChannelId());

        Intent noId = new Intent(received);
        noId.removeExtra("notificationId");
        new GcmBroadcastReceiver().onReceive(app, noId);
        Intent service2 = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, service2).create().get().onHandleIntent(service2);
        // The message without notificationId leaves the manager's total at one.
        assertEquals(1, shadowOf(notifications).size());

        // A deleted_messages type with id "6" must post nothing under id 6.
        new GcmBroadcastReceiver().onReceive(app, new Intent(received).putExtra("message_type", "deleted_messages").putExtra("notificationId", "6"));
        Intent deleted = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, deleted).create().get().onHandleIntent(deleted);
        assertTrue(shadowOf(notifications).getNotification(6) == null);
    }
}
