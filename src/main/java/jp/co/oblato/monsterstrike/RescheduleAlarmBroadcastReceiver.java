/*
 * Reschedules notifications on any broadcast it receives. It rebinds both notification managers to
 * the receiving context, calls the first manager once for each of three prefixes and the character
 * manager once, then logs the action that triggered it.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RescheduleAlarmBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        LocalNotificationManager.setContext(context);
        LocalNotificationManager.rescheduleAllNotifications("");
        LocalNotificationManager.rescheduleAllNotifications("chacter-");
        LocalNotificationManager.rescheduleAllNotifications("stamina-");
        LocalNotificationCharacterManager.setContext(context);
        LocalNotificationCharacterManager.rescheduleAllNotifications();
        LogUtil.d("RescheduleAlarm", "RescheduleAlarmBroadcastReceiver: Reschedule notifications caused by [" + intent.getAction() + "]");
    }
}
