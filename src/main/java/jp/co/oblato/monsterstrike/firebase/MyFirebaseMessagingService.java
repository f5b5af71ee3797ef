/*
 * Handles Firebase Cloud Messaging events for the game. An incoming message with a notification
 * part may record a deep link in static fields of MonsterStrike and is then shown as a system
 * notification that opens MonsterStrike. A new registration token is passed to the game and to
 * AdHelper, each call guarded on its own.
 */
package jp.co.oblato.monsterstrike.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.oblato.monsterstrike.MonsterStrike;
import jp.co.oblato.monsterstrike.R;
import jp.co.oblato.monsterstrike.ad.AdHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Data payload key whose value is stored as the foreground deep link.
     */
    public static final String DEEPLINK_PARAM = "deeplink_type";
    public static final String NOTIFICATION_ID = "notificationId";
    
    /**
     * Messages with the af-uinstall-tracking key, or with no notification part, end without
     * a notification. Any deep link is stored before the notification is built.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getFrom();

        /* AppsFlyerの設定ここから */
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        /* AppsFlyerの設定ここまで */
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null) {
            return;
        }
        // プッシュ通知時のアクション動作： アプリ起動中編
        if (remoteMessage.getData().size() > 0) {
            String deepLinkUrl = remoteMessage.getData().get(DEEPLINK_PARAM);
            if( deepLinkUrl != null && !deepLinkUrl.isEmpty()) {
                MonsterStrike.foregroundDeepLinkParam = deepLinkUrl;
                String notificationId = remoteMessage.getData().get(NOTIFICATION_ID);
                if( notificationId != null ) {
                    // A non-numeric id makes parseInt throw out of this method after the deep link
                    // is already stored, so no notification is shown.
                    MonsterStrike.foregroundDeepLinkNotificationId = Integer.parseInt(notificationId);
                } else {
                    // Without an id the notification id is reset to 0, so a value from an earlier
                    // message is not kept.
                    MonsterStrike.foregroundDeepLinkNotificationId = 0;
                }
            }
        }
        String title = notification.getTitle();
        String message = notification.getBody();
        Intent intent = new Intent(this, MonsterStrike.class);
        int requestCode = 0;
        // The intent carries no extras, so the deep link reaches the game only through the static
        // fields set above.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_MUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MonsterStrike.FireBase_ChannelId);
        builder.setSmallIcon(R.drawable.push);
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        builder.setContentText(message);
        builder.setTicker(message);

        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        Notification notificationX = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Every message uses id 0, so a new notification replaces the one still shown.
        notificationManager.notify(0, notificationX);
    }

    @Override
    public final void onNewToken(String token) {
        // Each call has its own try block, so a failure in the first still lets the second run;
        // exceptions are dropped.
        try {
            MonsterStrike.getInstance().setPushNotifyDeviceToken(token);
        } catch( Exception e ) {
        }
        try {
            AdHelper.updateServerUninstallToken(token);
        } catch (Exception e) {
            // nop
        }
    }
}
