/*
 * Robolectric tests cover local notifications: LocalNotificationManager and
 * LocalNotificationCharacterManager store a notification and set an exact alarm for it. The
 * alarm's broadcast reaches a receiver declared in the manifest, which shows the notification.
 * RescheduleAlarmBroadcastReceiver sets the stored alarms again after a reboot or a change of the
 * clock. The managers keep what they schedule in preferences that outlive a test, so tearDown
 * cancels everything.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Seconds since the epoch, which is what schedule takes; alarm trigger times are in
     * milliseconds, hence the multiplication by 1000 in the checks.
     */
    private final long inAnHour = System.currentTimeMillis() / 1000 + 3600;

    @After
    public void tearDown() {
        Start.quit();
        // The managers keep their preferences across tests: what a test stored goes with it.
        LocalNotificationCharacterManager.setContext(app);
        LocalNotificationCharacterManager.cancelAll();
    }

    @Test
    public void aScheduledNotificationShowsAndOpensTheGameWithItsDeepLink() {
        Start.launch(null);
        // Allows exact alarms; without this permission schedule stores nothing, as the last
        // scheduling test shows.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        // Arguments are the tag prefix "", tag 12, the trigger time, a message, an empty title and
        // the deep-link type "event".
        LocalNotificationManager.schedule("", 12, inAnHour, "The event starts", "", "event");

        assertEquals(inAnHour * 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        // Scheduled tags are kept as strings under their prefix, so tag 12 reads back as "12".
        assertTrue(LocalNotificationManager.getScheduledTags("").contains("12"));

        // The alarm goes off: its broadcast reaches the receiver named in the manifest.
        Intent fired = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        // Exactly one receiver in the manifest answers the alarm's intent, so the broadcast cannot
        // miss or be handled twice.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(fired, 0).size());
        new LocalNotificationReceiver().onReceive(app, fired);

        // The notification ID is the tag given to schedule.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        assertEquals(MonsterStrike.FireBase_ChannelId, shown.getChannelId());
        // The title shown is not any of the strings passed to schedule; the test expects "An event
        // has started" for this notification.
        assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
        assertEquals("An event has started", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MonsterStrike.class.getName(), opens.getComponent().getClassName());
        // Tapping the notification opens MonsterStrike and carries the deep-link type given to
        // schedule.
        assertEquals("event", opens.getStringExtra("deeplink_type"));

        // After a reboot the receiver registers the stored notifications again.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        new RescheduleAlarmBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(fired.getData(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getData());

        LocalNotificationManager.cancel("", 12);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(LocalNotificationManager.getScheduledTags("").isEmpty());
    }

    @Test
    public void aCharacterNotificationIsScheduledShownAndRescheduled() {
        Start.launch(null);

        // Arguments are tag 8, the trigger time, the message and the title "Friend".
        LocalNotificationCharacterManager.schedule(8, inAnHour, "Your friend is back", "Friend");

        // The alarm goes off: its broadcast reaches LocalNotificationCharacterReceiver through the manifest.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        assertEquals("Friend", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MonsterStrike.FireBase_ChannelId, shown.getChannelId());

        // A clock change also reschedules, at the same trigger time as before.
        new RescheduleAlarmBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(inAnHour * 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void withoutTheExactAlarmPermissionNothingIsScheduled() {
        Start.launch(null);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);

        // Without exact-alarm permission, neither an alarm nor a stored tag is left behind.
        LocalNotificationManager.schedule("stamina-", 3, inAnHour, "Stamina is full", "Stamina", null);

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(LocalNotificationManager.getScheduledTags("stamina-").isEmpty());
    }

    @Test
    public void aStaminaNotificationIsSkippedWhileTheGameIsInFront() {
        Start.launch(null);
        // The intent is built by hand with the "stamina-" prefix; the game launched above is in
        // the foreground, so the receiver shows nothing.
        Intent fired = new Intent(app, LocalNotificationReceiver.class)
                .putExtra("tag", 4).putExtra("message", "Stamina is full").putExtra("prefix", "stamina-");

        new LocalNotificationReceiver().onReceive(app, fired);

        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
