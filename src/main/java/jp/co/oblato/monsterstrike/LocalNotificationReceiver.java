/*
 * Turns a fired alarm built by LocalNotificationManager.buildPendingIntent into a status-bar
 * notification, except for a "stamina-" alarm while the _isActive flag of the target activity is
 * set. Tapping the notification opens that activity and passes deeplink_type along.
 */
package jp.co.oblato.monsterstrike;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		int tag = intent.getExtras().getInt("tag");
		String message = intent.getExtras().getString("message");
		String title = intent.getStringExtra("title");
		String prefix = intent.getStringExtra("prefix");
		String category = intent.getStringExtra("deeplink_type");
		
		LogUtil.d("LocalNotification", "LocalNotificationReceiver.onReceive:" + MonsterStrike._isActive + ":" + prefix); 

		// スタミナ通知の場合、アプリ起動中であれば通知せずスキップ
		if (MonsterStrike._isActive && "stamina-".equals(prefix)) {
			LogUtil.d("LocalNotification", "foreground stamina skip"); 
			return;
		}
		
		Intent launchIntent = new Intent(context, MonsterStrike.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// deeplink_type is forwarded only when present; it carries the category given to
		// LocalNotificationManager.schedule.
		if(category != null){
			launchIntent.putExtra("deeplink_type", category);
		}
		
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this receiver
		// share one PendingIntent whose extras are replaced each time, so tapping any of them
		// delivers the extras of the most recent one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MonsterStrike.FireBase_ChannelId);
		// A missing or empty title falls back to the event_notify_start string resource.
		if(title == null || title.length() == 0){
			builder.setContentTitle(context.getResources().getString(R.string.event_notify_start));
		}else{
			builder.setContentTitle(title);
		}
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the tag as the notification ID means a second alarm with the same tag replaces the
		// first notification.
		notificationManager.notify(tag, builder.build());

		LogUtil.d("LocalNotification", "LocalNotificationReceiver: called!");
		LogUtil.d("LocalNotification", String.valueOf(tag));
	}
}
