/*
 * Schedules a daily wake-up broadcast aimed back at this receiver and, when it arrives, runs the
 * balance reminder check off the main thread. setAlarm registers a repeating RTC_WAKEUP alarm for
 * today at the reminder hour, or at midnight in test mode, and enables
 * VelvaBexRememberBootReceiver. cancelAlarm cancels the matching alarm and disables that receiver
 * again. onReceive hands the work to VelvaBexRememberSchedulingService.performReminderWork on a
 * shared executor.
 */
package com.ua.velvabex.remember;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VelvaBexRememberAlarmReceiver extends BroadcastReceiver {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * Static and single-threaded, so runs from every instance execute one at a time in arrival
     * order.
     */
    private static final ExecutorService WORK_EXECUTOR = Executors.newSingleThreadExecutor();


    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast open after onReceive returns, and finish in the finally
        // block closes it even if the reminder work throws.
        final BroadcastReceiver.PendingResult result = goAsync();
        final Context applicationContext = context.getApplicationContext();

        WORK_EXECUTOR.execute(() -> {
            try {
                VelvaBexRememberSchedulingService.performReminderWork(applicationContext);
            } finally {
                result.finish();
            }
        });
    }

    public void setAlarm(Context context, boolean isTest) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, VelvaBexRememberAlarmReceiver.class);
        // Request code 0 with this explicit intent; cancelAlarm rebuilds an equal PendingIntent so
        // AlarmManager can match and cancel it.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Test mode picks 00:00, which is already past for today, so AlarmManager delivers the
        // first alarm at once; performReminderWork still notifies only when the hour equals
        // NOTIFICATION_TIME.
        if (isTest){
            calendar.set(Calendar.HOUR_OF_DAY,0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, VelvaBexRememberSchedulingService.NOTIFICATION_TIME);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND,0);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
        ComponentName receiver = new ComponentName(context, VelvaBexRememberBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, VelvaBexRememberAlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE));

        ComponentName receiver = new ComponentName(context, VelvaBexRememberBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
