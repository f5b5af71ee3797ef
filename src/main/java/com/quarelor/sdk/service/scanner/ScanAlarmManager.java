/*
 * Schedules and cancels a wake-up alarm that sends a broadcast to the startup receiver. One cached
 * PendingIntent serves both scheduling and cancelling, so each new alarm replaces the previous one
 * and a cancel removes whichever is pending. The wake-up delay comes from configuration in
 * minutes, raised to at least the scan delay and interval the owner last supplied.
 */
package com.quarelor.sdk.service.scanner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.quarelor.sdk.receiver.StartupBroadcastReceiver;
import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.utils.LogManager;

import java.util.concurrent.TimeUnit;

final class ScanAlarmManager {

    @Nullable
    private final AlarmManager alarmManager;
    private Context context;
    private long minScanDelay;
    private long minScanInterval;
    private final ConfigRepository configRepository;
    private PendingIntent pendingIntent;

    public ScanAlarmManager(Context context, long minScanDelay, long minScanInterval) {
        this.context = context;
        this.minScanDelay = minScanDelay;
        this.minScanInterval = minScanInterval;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        configRepository = ConfigRepository.newInstance(context);
    }

    /**
     * Built once with request code 0 and FLAG_UPDATE_CURRENT; reusing the same intent is what lets
     * cancel match a scheduled alarm.
     */
    private PendingIntent getPendingIntent() {
        if (pendingIntent == null) {
            Intent intent = new Intent();
            intent.setClassName(context, StartupBroadcastReceiver.class.getName());
            intent.putExtra("wakeup", true);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    private void scheduleAlarm(long scanDelay) {
        if (alarmManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wall-clock wake-up alarm; from Android M the allow-while-idle variant is used so it
            // can still fire in Doze.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scanDelay, getPendingIntent());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scanDelay, getPendingIntent());
        }
    }

    void cancelAlarm() {
        if (alarmManager != null) {
            LogManager.i("cancel alarm");
            alarmManager.cancel(getPendingIntent());
        }
    }

    void scheduleNextAlarm() {

        // A configured wake-up of 0 minutes with both minimums at 3000 ms gives 3000 ms; 2 minutes
        // gives 120000 ms.
        long wakeUpTime = TimeUnit.MINUTES.toMillis(configRepository.getWakeUpTime());
        if (wakeUpTime < minScanInterval) {
            wakeUpTime = minScanInterval;
        }

        if (wakeUpTime < minScanDelay) {
            wakeUpTime = minScanDelay;
        }

        if (alarmManager != null) {
            LogManager.d("set alarm: " + wakeUpTime + " ms after.");
            scheduleAlarm(wakeUpTime);
        }
    }

    void updateIntervals(long minScanDelay, long minScanInterval) {
        // Only the next scheduleNextAlarm call sees the new minimums; an alarm already set is not
        // moved.
        this.minScanDelay = minScanDelay;
        this.minScanInterval = minScanInterval;

    }
}
