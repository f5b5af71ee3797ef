package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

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
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New quest");
        message.putString("gcm.n.body", "A new quest is open");
        message.putString("deeplink_type", "quest");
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

        String engine = Start.engine(() -> service.onNewToken("token-1"));
        assertTrue(engine, engine.contains("MonsterStrike.setPushNotifyDeviceToken(\"token-1\")"));
    }

    @Test
    public void aDataOnlyPushShowsNothing() {
        Start.launch(null);
        Bundle message = new Bundle();
        message.putString("deeplink_type", "quest");

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
