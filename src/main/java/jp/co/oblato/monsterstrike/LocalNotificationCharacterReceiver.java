/*
 * Shows a notification built from the tag, message and title extras of a fired character alarm,
 * opening the activity when tapped.
 */
package jp.co.oblato.monsterstrike;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class LocalNotificationCharacterReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A missing tag extra reads as 0, which then becomes the notification ID.
		int tag = intent.getExtras().getInt("tag");
		String message = intent.getExtras().getString("message");
		String title = intent.getExtras().getString("title");

		Intent launchIntent = new Intent(context, MonsterStrike.class);
		// FLAG_ACTIVITY_SINGLE_TOP delivers the tap to an existing top instance through
		// onNewIntent instead of stacking another.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MonsterStrike.FireBase_ChannelId);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag doubles as the notification ID, so a later alarm with the same tag replaces the
		// earlier notification.
		notificationManager.notify(tag, builder.build());

		LogUtil.d("LocalNotification",
				"LocalNotificationCharacterReceiver: called!");
		LogUtil.d("LocalNotification", String.valueOf(tag));
	}
}
