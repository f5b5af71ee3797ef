/*
 * Schedules, cancels and restores local notifications through AlarmManager, keeping a record of
 * each in SharedPreferences so it can be rebuilt later. schedule sets an alarm through
 * registerNotification and, only on success, saves the tag set plus message, title, fire time and
 * deeplink under keys starting with the prefix. cancel and cancelAll undo both alarm and record,
 * and rescheduleAllNotifications re-registers every saved record. Alarms are found for cancelling
 * by rebuilding an equal PendingIntent from prefix and tag alone. setContext must run first, since
 * most methods use appContext.
 */
package jp.co.oblato.monsterstrike;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LocalNotificationManager {

	public static Context appContext;
	/**
	 * Raw map from preference file name to its SharedPreferences instance, so each file is fetched
	 * from the context once; created lazily by getPreferences or getCharacterPreferences.
	 */
	public static HashMap preferencesCache = null;

	public static void setContext(Context context) {
		appContext = context;
	}

	public static PendingIntent buildPendingIntent(String prefix, String tag, String message, String title, String category) {
		LogUtil.d("LocalNotification", "buildPendingIntent");
		Intent intent = new Intent(appContext, LocalNotificationReceiver.class);
		// The tag must parse as an int, so a long tag above Integer.MAX_VALUE passed to schedule
		// or cancel throws NumberFormatException here.
		intent.putExtra("tag", Integer.parseInt(tag));
		intent.putExtra("message", message);
		intent.putExtra("title", title);
		intent.putExtra("prefix", prefix);
		if(category != null && !category.isEmpty()) {
			intent.putExtra("deeplink_type", category);
		}
		intent.setData(Uri.parse(prefix + "dummyfortimer://" + tag));
		return PendingIntent.getBroadcast(appContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Removes the alarm first, then cancels the PendingIntent itself so a later getBroadcast with
	 * the same intent creates a fresh one.
	 */
	public static void cancelPendingIntent(PendingIntent pendingIntent) {
		LogUtil.d("LocalNotification", "cancelPendingIntent");
		AlarmManager alarmManager = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	public static SharedPreferences getPreferences(String prefix) {
		if(preferencesCache == null) {
			preferencesCache = new HashMap();
		}
		String preferncesKey = prefix + "LocalNotification";
		// Cacheにあるか確認
		SharedPreferences ret = (SharedPreferences)preferencesCache.get(preferncesKey);
		if(ret != null) {
			return ret;
		}
		// 新規で実体化
		SharedPreferences instance = appContext.getSharedPreferences(preferncesKey,
				Context.MODE_PRIVATE);
		// Cacheに保存・戻り値を返す
		preferencesCache.put(preferncesKey, instance);
		return instance;
	}

	/**
	 * Does nothing, not even removing the saved record, when checkAccessScheduleAlarm reports no
	 * access; otherwise it cancels the alarm and deletes the tag and its four saved fields, with
	 * commit writing synchronously.
	 */
	public static void cancel(String prefix, long tag) {
		String stringTag = String.valueOf(tag);
		LogUtil.d("LocalNotification", "cancel:" + prefix + ":" + stringTag);
		if(MonsterStrike.checkAccessScheduleAlarm(appContext) == false){
			return;
		}
		PendingIntent pendingIntent = buildPendingIntent(prefix,
				String.valueOf(stringTag), null, null, null);
		cancelPendingIntent(pendingIntent);

		SharedPreferences pref = getPreferences(prefix);
		SharedPreferences.Editor edit = pref.edit();
		Set<String> stringSet = getScheduledTags(prefix);
		stringSet.remove(stringTag);
		LogUtil.d("LocalNotification", stringSet.toString());
		edit.putStringSet(prefix + "scheduled-tags", stringSet);
		edit.remove(prefix + "message-" + stringTag);
		edit.remove(prefix + "title-" + stringTag);
		edit.remove(prefix + "fireTime-" + stringTag);
		edit.remove(prefix + "deeplink-" + stringTag);
		edit.commit();
	}

	public static SharedPreferences getCharacterPreferences(){
		if(preferencesCache == null) {
			preferencesCache = new HashMap();
		}
		String preferncesKey = "LocalNotificationCharacter";
		// Cacheにあるか確認
		SharedPreferences ret = (SharedPreferences)preferencesCache.get(preferncesKey);
		if(ret != null) {
			return ret;
		}
		// 新規で実体化
		SharedPreferences instance = appContext.getSharedPreferences(preferncesKey,
				Context.MODE_PRIVATE);
		// Cacheに保存・戻り値を返す
		preferencesCache.put(preferncesKey, instance);
		return instance;
	}

	/**
	 * Cancels every alarm under the prefix and every character alarm, then clears the prefix's
	 * whole preference file and the whole character file, so a call for any prefix also wipes
	 * character records.
	 */
	public static void cancelAll(String prefix) {
		LogUtil.d("LocalNotification", "cancelAll:" + prefix);
		if(MonsterStrike.checkAccessScheduleAlarm(appContext) == false){
			return;
		}
		Set<String> tags = getScheduledTags(prefix);
		for (String tag: tags) {
			LogUtil.d("LocalNotification", "cancelAll:cancel:" + tag);
			PendingIntent pendingIntent = buildPendingIntent(prefix, tag,
					null, null, null);
			cancelPendingIntent(pendingIntent);
		}

		// Tags are read from the "chacter-scheduled-tags" key of the character file; an absent key
		// gives an empty set.
		Set<String> characterTags = getCharacterPreferences().getStringSet("chacter-scheduled-tags", new HashSet<String>());
		for (String tag: characterTags) {
			LogUtil.d("LocalNotification", "cancelAll92:cancel:" + tag);
			// buildPendingIntentの引数が異なるので、ここでは直接 buildPendingIntentを行う
			// LocalNotificationCharacterReceiver.class と prefix 引数が不要なのが差異
			LogUtil.d("LocalNotification", "buildPendingIntent92");
			Intent intent = new Intent(appContext, LocalNotificationCharacterReceiver.class);
			intent.putExtra("tag", Integer.parseInt(tag));
			intent.putExtra("message", (String) null);
			intent.putExtra("title", (String) null);
			intent.setData(Uri.parse("dummyfortimer://" + tag));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			cancelPendingIntent(pendingIntent);
		}

		SharedPreferences charaPref = getCharacterPreferences();
		SharedPreferences.Editor charaEdit = charaPref.edit();
		charaEdit.clear();
		charaEdit.commit();

		SharedPreferences pref = getPreferences(prefix);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		edit.commit();
	}

	public static Set getScheduledTags(String prefix) {
		LogUtil.d("LocalNotification", "getScheduledNotificationTags:" + prefix);
		SharedPreferences pref = getPreferences(prefix);
		Set<String> ret = pref.getStringSet(prefix + "scheduled-tags",
				new HashSet<String>());
		LogUtil.d("LocalNotification", ret.toString());
		return ret;
	}

	/**
	 * interval is an absolute wall-clock time in seconds, not a delay: it is multiplied by 1000
	 * and used directly as the alarm trigger time. For example, 2000000000 becomes 2000000000000
	 * ms; if that is earlier than now, nothing is scheduled and false is returned, as it is when
	 * alarm access is missing.
	 */
	public static boolean registerNotification(String prefix, String tag,
			long interval, String message, String title,String category) {
		if(MonsterStrike.checkAccessScheduleAlarm(appContext) == false){
			return false;
		}
		LogUtil.d("LocalNotification", "registerNotification:" + prefix + ":" + tag);
		long interval_millis = interval * 1000;
		long current_millis = System.currentTimeMillis();
		if (interval_millis < current_millis) {
			return false;
		}

		PendingIntent pendingIntent = buildPendingIntent(prefix, tag, message,
				title, category);

		AlarmManager alarmManager = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);

		AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(interval_millis,
				pendingIntent);

		// The same PendingIntent serves as both the alarm's operation and the AlarmClockInfo show
		// intent.
		alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
		return true;
	}

	public static class Notification {
		public String tag;
		public String message;
		public String title;
		public String deeplink;
		public long fireTime;
	}

	/**
	 * Cancels each saved tag's alarm, then re-registers it with its stored message, title,
	 * deeplink and fireTime. A record whose time has passed, or whose missing fireTime defaults to
	 * 0, ends up with no alarm but stays in preferences.
	 */
	public static void rescheduleAllNotifications(String prefix) {
		LogUtil.d("LocalNotification", "LocalNotificationManager.rescheduleAllNotifications called.");
		Set<String> tags = getScheduledTags(prefix);
		for (String tag: tags) {
			Notification notification = new Notification();
			notification.tag = tag;
			notification.title = getPreferences(prefix).getString(prefix + "title-" + tag, "");
			notification.message = getPreferences(prefix).getString(prefix + "message-" + tag, "");
			notification.fireTime = getPreferences(prefix).getLong(prefix + "fireTime-" + tag, 0);
			notification.deeplink = getPreferences(prefix).getString(prefix + "deeplink-" + tag, "");
			cancelPendingIntent(buildPendingIntent(prefix, String.valueOf(notification.tag), null,
				null, null));
			registerNotification(prefix, notification.tag, notification.fireTime,
					notification.message, notification.title, notification.deeplink);
			LogUtil.d("LocalNotification", "tag=" + notification.tag +
					", interval=" + notification.fireTime +
					", message=" + notification.message);
		}
	}

	/**
	 * Saves the record only after registerNotification succeeds, so a failed registration leaves
	 * preferences unchanged. fireTime is stored in the seconds unit the caller passed, which
	 * rescheduleAllNotifications relies on when it hands it back to registerNotification.
	 * Scheduling an existing tag replaces its alarm and overwrites its saved fields.
	 */
	public static void schedule(String prefix, long tag, long interval, String message,
			String title,String category) {
		LogUtil.d("LocalNotification", "schedule");
		if(MonsterStrike.checkAccessScheduleAlarm(appContext) == false){
			return;
		}
		String stringTag = String.valueOf(tag);
		if (registerNotification(prefix, stringTag, interval, message, title,category) == false) return;
		SharedPreferences pref = getPreferences(prefix);
		SharedPreferences.Editor edit = pref.edit();
		Set<String> stringSet = getScheduledTags(prefix);
		stringSet.add(stringTag);
		LogUtil.d("LocalNotification", stringSet.toString());
		edit.putStringSet(prefix + "scheduled-tags", stringSet);
		edit.putString(prefix + "message-" + stringTag, message);
		edit.putString(prefix + "title-" + stringTag, title);
		edit.putLong(prefix + "fireTime-" + stringTag, interval);
		edit.putString(prefix + "deeplink-" + stringTag, category);
		edit.commit();
		LogUtil.d("LocalNotification", "tag=" + tag + ", interval=" + interval +
				", message=" + message + ", title=" + title + ", deeplink="+ category);
		LogUtil.d("LocalNotification", "LocalNotificationManager.schedule called.");
	}
}
