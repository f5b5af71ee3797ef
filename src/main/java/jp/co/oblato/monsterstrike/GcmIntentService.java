/*
 * Handles incoming cloud-messaging intents on the IntentService worker thread. For a data message
 * that carries both a title and a message, it posts a notification that opens the MonsterStrike
 * activity, under the id sent in the payload. Send-error and deleted messages, and intents with
 * empty extras, produce nothing. After handling, completeWakefulIntent releases the wake lock held
 * through GcmBroadcastReceiver.
 */
package jp.co.oblato.monsterstrike;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager notificationManager;

	/**
	 * Posting under an id already shown replaces that notification rather than adding a second
	 * one. Tapping opens the activity through an immutable PendingIntent and, because of
	 * auto-cancel, dismisses the notification. DEFAULT_ALL applies the default sound, vibration
	 * and lights.
	 */
	private void showNotification(String title, String message, int notificationId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, jp.co.oblato.monsterstrike.MonsterStrike.class), PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this, MonsterStrike.FireBase_ChannelId).setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title).

				setStyle(
						new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message)
				.setTicker(message)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);

		notificationBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// With empty extras, every message type is skipped and only the wake lock is released.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				try {
					// Waits five seconds before posting. This happens on the worker thread, so the
					// main thread is not blocked, but intents queued behind this one wait as well.
					// An interrupt ends the wait early, and processing continues.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}

				// The notificationId extra must parse as a decimal int; for example "42" gives id
				// 42. A missing value or one like "abc" makes parseInt throw
				// NumberFormatException, which is logged, and no notification is posted.
				if (extras.getString("title") != null && extras.getString("message") != null) {
					try {
						showNotification(
								extras.getString("title"),
								extras.getString("message"),
								Integer.parseInt(extras.getString("notificationId")));
						Log.i("msgcm", "Received: " + extras.toString());
					} catch (NumberFormatException e) {
						Log.w("msgcm", "Invalid notificationId: " + extras.toString());
					}
				}
			}
		}
		// always release the wake lock taken by the broadcast receiver
		jp.co.oblato.monsterstrike.GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
