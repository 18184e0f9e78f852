/*
 * Schedules and receives the daily reminder to add a transaction. setAlarm schedules a repeating
 * wake-up alarm at the user's chosen hour, and enables VelvaBexBootReceiver, only when the
 * reminder test flag and the user's opt-in are set and the stored alarm hour is -1 or differs from
 * the chosen hour. cancelAlarm cancels the alarm, stores -1 and disables that receiver. onReceive
 * runs VelvaBexSchedulingService.performReminderWork on a shared single-thread executor, holding
 * the broadcast open with goAsync until it finishes.
 */
package com.ua.velvabex.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ua.velvabex.App;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VelvaBexAlarmReceiver extends BroadcastReceiver {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private static final ExecutorService WORK_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        final BroadcastReceiver.PendingResult result = goAsync();
        final Context applicationContext = context.getApplicationContext();

        WORK_EXECUTOR.execute(() -> {
            try {
                VelvaBexSchedulingService.performReminderWork(applicationContext);
            } finally {
                result.finish();
            }
        });
    }

    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Example: stored 20 with chosen hour 20 skips scheduling; stored 20 with chosen 9, or
        // stored -1 after cancelAlarm, schedules.
        if (App.dataManager.isReminderABTest() && App.dataManager.isUserNotificationChoose() && (App.dataManager.isAlarmOn() == -1 || App.dataManager.isAlarmOn() != App.dataManager.getHourTimeForAlert() )) {
            Intent intent = new Intent(context, VelvaBexAlarmReceiver.class);
            // FLAG_UPDATE_CURRENT and request code 0 reuse one PendingIntent, so scheduling again
            // replaces the earlier alarm rather than adding a second.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Seconds and milliseconds keep the current time: called at 14:37:22 with hour 9, the
            // first trigger is 09:00:22 today, already past, so AlarmManager delivers it at once.
            calendar.set(Calendar.HOUR_OF_DAY, App.dataManager.getHourTimeForAlert());
            calendar.set(Calendar.MINUTE, 0);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmIntent);
            ComponentName receiver = new ComponentName(context, VelvaBexBootReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void cancelAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, VelvaBexAlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE));

        // -1 marks no alarm set, which lets the next setAlarm call schedule again.
        App.dataManager.setAlarmOn(-1);
        ComponentName receiver = new ComponentName(context, VelvaBexBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
