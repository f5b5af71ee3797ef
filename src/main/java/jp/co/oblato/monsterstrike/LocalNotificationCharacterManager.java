/*
 * Schedules per-tag alarms that broadcast a title and message to
 * LocalNotificationCharacterReceiver, and mirrors each one in a private SharedPreferences file so
 * that rescheduleAllNotifications can set the alarms again from storage. setContext must be called
 * before any other method, because every path uses the static context. A tag is the decimal text
 * of a long; each tag has message, title and fire-time keys plus an entry in the scheduled-tag
 * set, all written or removed in one commit.
 */
package jp.co.oblato.monsterstrike;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LocalNotificationCharacterManager {

    private static SharedPreferences preferences;
    private static Context context;

    /**
     * The tag must parse as an int, so a long outside that range, e.g. 3000000000, throws
     * NumberFormatException here. The request code is always 0, so the per-tag data URI is what
     * keeps each tag's PendingIntent distinct; extras take no part in that match, which is why
     * cancel paths can pass null message and title.
     */
    private static PendingIntent buildPendingIntent(String tag, String message, String title) {
        Intent intent = new Intent(context, LocalNotificationCharacterReceiver.class);
        intent.putExtra("tag", Integer.parseInt(tag));
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.setData(Uri.parse("dummyfortimer://" + tag));

        // FLAG_UPDATE_CURRENT makes an existing intent for the same tag take the new message and
        // title.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void clearPreferences() {
        getPreferences().edit().clear().commit();
    }

    private static void cancelAlarm(PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // Cancels both the scheduled alarm and the PendingIntent itself.
        pendingIntent.cancel();
    }

    /**
     * On API 11 and up the set is stored as a string set; below that, it is joined with commas
     * under a separate key, e.g. {"1","2"} becomes "1,2". Tags come from longs, so they never
     * contain a comma.
     */
    private static void saveScheduledTags(SharedPreferences.Editor editor, Set<String> scheduledTags) {
        if (isStringSetSupported()) {
            editor.putStringSet("chacter-scheduled-tags", scheduledTags);
        } else {
            Iterator<String> tagsIterator = scheduledTags.iterator();
            StringBuilder stringBuilder = new StringBuilder();
            if (tagsIterator.hasNext()) {
                stringBuilder.append(tagsIterator.next());
                while (tagsIterator.hasNext()) {
                    stringBuilder.append(",").append(tagsIterator.next());
                }
            }
            editor.putString("chacter-scheduled-tags-2-3-x", stringBuilder.toString());
        }
    }

    private static void cancelAlarmForTag(String tag) {
        cancelAlarm(buildPendingIntent(String.valueOf(tag), null, null));
    }

    /**
     * fireTimeInSeconds is epoch seconds and is multiplied by 1000, e.g. 1000 becomes 1000000 ms.
     * A time already past returns false and sets no alarm, and schedule then stores nothing.
     */
    private static boolean scheduleAlarm(String tag, long fireTimeInSeconds, String message, String title) {
        long fireTimeInMilliSeconds = fireTimeInSeconds * 1000;
        if (fireTimeInMilliSeconds < System.currentTimeMillis()) {
            return false;
        }
        PendingIntent pendingIntent = buildPendingIntent(tag, message, title);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // API 23 and up uses setAlarmClock, 19 to 22 an exact RTC_WAKEUP alarm, and older versions
        // a plain set.
        if (Build.VERSION.SDK_INT >= 23) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(fireTimeInMilliSeconds, pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (isExactAlarmSupported()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, fireTimeInMilliSeconds, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, fireTimeInMilliSeconds, pendingIntent);
        }
        return true;
    }

    /**
     * Opens the preferences file on first use and caches it for later calls.
     */
    private static SharedPreferences getPreferences() {
        SharedPreferences sharedPreferences;
        if (LocalNotificationCharacterManager.preferences != null) {
            sharedPreferences = LocalNotificationCharacterManager.preferences;
        } else {
            sharedPreferences = context.getSharedPreferences("LocalNotificationCharacter", Context.MODE_PRIVATE);
            LocalNotificationCharacterManager.preferences = sharedPreferences;
        }
        return sharedPreferences;
    }

    /**
     * The tag set and the three per-tag keys are changed in one editor and one commit, so they
     * stay in step.
     */
    private static void removeNotification(String tag) {
        SharedPreferences.Editor editor = getPreferences().edit();
        Set<String> scheduledTags = getScheduledTags();
        scheduledTags.remove(tag);
        saveScheduledTags(editor, scheduledTags);
        editor.remove("chacter-message-" + tag)
                .remove("chacter-title-" + tag)
                .remove("chacter-fireTime-" + tag);
        editor.commit();
    }

    private static void saveNotification(String tag, long fireTimeInSeconds, String message, String title) {
        SharedPreferences.Editor editor = getPreferences().edit();
        Set<String> scheduledTags = getScheduledTags();
        scheduledTags.add(tag);
        saveScheduledTags(editor, scheduledTags);
        editor.putString("chacter-message-" + tag, message)
                .putString("chacter-title-" + tag, title)
                .putLong("chacter-fireTime-" + tag, fireTimeInSeconds);
        editor.commit();
    }

    private static Set<String> getScheduledTags() {
        Set<String> scheduledTags;
        if (isStringSetSupported()) {
            scheduledTags = getPreferences().getStringSet("chacter-scheduled-tags", new HashSet<String>());
        } else {
            String tagsString = getPreferences().getString("chacter-scheduled-tags-2-3-x", "");
            scheduledTags = new HashSet<String>();
            String[] scheduledTagArray = tagsString.split(",");
            for (String tag : scheduledTagArray) {
                // Splitting an empty string yields one empty element, which this check drops, so
                // no stored tags gives an empty set.
                if (!tag.isEmpty())
                    scheduledTags.add(tag);
            }
        }
        return scheduledTags;
    }

    /**
     * Missing keys yield empty strings and a fire time of 0. Notification is an inner class, so an
     * outer instance is created only to build it.
     */
    private static Notification loadNotification(String tag) {
        Notification notification = new LocalNotificationCharacterManager().new Notification();
        notification.tag = tag;
        notification.title = getPreferences().getString("chacter-title-" + tag, "");
        notification.message = getPreferences().getString("chacter-message-" + tag, "");
        notification.fireTime = getPreferences().getLong("chacter-fireTime-" + tag, 0L);
        return notification;
    }

    public static void cancel(long tag) {
        String tagString = String.valueOf(tag);
        // tagString is already text, so this String.valueOf leaves it unchanged.
        cancelAlarmForTag(String.valueOf(tagString));
        removeNotification(tagString);
    }


    /**
     * Cancels the alarm of each stored tag, then clears the whole preferences file, including both
     * tag-set keys.
     */
    public static void cancelAll()  {
        for (String tag : getScheduledTags()) {
            cancelAlarm(buildPendingIntent(tag, null, null));
        }
        clearPreferences();
    }

    private static boolean isStringSetSupported() {
        return Build.VERSION.SDK_INT > 10;
    }

    private static boolean isExactAlarmSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * Each stored alarm is cancelled and set again from storage. One whose fire time has passed is
     * not re-armed, and its stored entry stays in place.
     */
    public static void rescheduleAllNotifications() {
        Log.d("LocalNotification" , "LocalNotificationCharacterManager.rescheduleAllNotifications called.");

        for (String tag : getScheduledTags()) {
            Notification notification = loadNotification(tag);
            cancelAlarmForTag(notification.tag);

            scheduleAlarm(notification.tag, notification.fireTime, notification.message, notification.title);

            Log.d("LocalNotification", "tag=" + notification.tag + ", interval=" + notification.fireTime
                    + ", message=" + notification.message + ", title=" + notification.title);
        }
    }

    /**
     * Stores the notification only when the alarm was set; reusing a tag replaces its alarm and
     * its stored entry.
     */
    public static void schedule(long tag, long fireTime, String message, String title) {
        String tagString = String.valueOf(tag);
        boolean scheduled = scheduleAlarm(tagString, fireTime, message, title);
        if (scheduled) {
            saveNotification(tagString, fireTime, message, title);
            Log.d("LocalNotification", "tag=" + tagString + ", interval=" + fireTime + ", message=" + message + ", title=" + title);
            Log.d("LocalNotification", "LocalNotificationCharacterManager.schedule called.");
        }
    }

    public static void setContext(Context cxt) {
        LocalNotificationCharacterManager.context = cxt;
    }

    /**
     * Holder filled by loadNotification; fireTime is in epoch seconds.
     */
    public class Notification {
        public long fireTime;
        public String message;
        public String tag;
        public String title;
    }

}
