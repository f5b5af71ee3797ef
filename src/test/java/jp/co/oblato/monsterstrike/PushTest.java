/*
 * Tests of push notifications through MyFirebaseMessagingService: a notification message is shown
 * with the push icon and opens MonsterStrike, its deep-link data is copied into static
 * MonsterStrike fields, and a new token is passed to the engine. One test sends the system
 * broadcast so the message goes through Firebase's own receiver and the bound service. Another
 * checks that a data-only message shows nothing.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.oblato.monsterstrike.firebase.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() {
        Start.quit();
    }

    @Test
    public void aPushShowsItsNotificationAndKeepsItsDeepLink() {
        Start.launch(null);
        Bundle message = new Bundle();
        // "gcm.n.e" set to "1" marks the message as a notification message; without it, as in the
        // data-only test, nothing is shown.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New quest");
        message.putString("gcm.n.body", "A new quest is open");
        message.putString("deeplink_type", "quest");
        // Arrives as a string; the service stores it as the int 42.
        message.putString("notificationId", "42");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage(message));

        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("New quest", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new quest is open", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.push, shown.getSmallIcon().getResId());
        assertEquals(MonsterStrike.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("quest", MonsterStrike.foregroundDeepLinkParam);
        assertEquals(42, MonsterStrike.foregroundDeepLinkNotificationId);

        // A new token is handed to the engine unchanged.
        String engine = Start.engine(() -> service.onNewToken("token-1"));
        assertTrue(engine, engine.contains("MonsterStrike.setPushNotifyDeviceToken(\"token-1\")"));
    }

    @Test
    public void aPushFromTheSystemReachesTheMessagingService() throws Exception {
        Start.launch(null);
        Application app = RuntimeEnvironment.getApplication();
        // FirebaseInstanceIdReceiver binds the messaging service: the host hands over the service's own binder, as the system does.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Binding to the messaging service returns the service's own binder, so Firebase's
        // receiver reaches this very service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyFirebaseMessagingService.class),
                service.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "New quest").putExtra("gcm.n.body", "A new quest is open"), null);
        // The receiver and the service work on their own threads.
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(0) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("New quest", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.push, shadowOf(notifications).getNotification(0).getSmallIcon().getResId());
    }

    @Test
    public void aDataOnlyPushShowsNothing() {
        Start.launch(null);
        Bundle message = new Bundle();
        // Only a data key, with no "gcm.n.e", so no notification is built.
        message.putString("deeplink_type", "quest");

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
