/*
 * Clears the lock-screen-shown preference and then schedules a one-shot alarm that wakes the
 * device and broadcasts to LockScreenReciver 300 seconds (five minutes) from the current time.
 */
package com.ua.velvabex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ua.velvabex.utils.receiver.LockScreenReciver;

import java.util.Calendar;

public class AlarmHelper {

    public static synchronized void startLockScreenTimer(Context context) {
        SharedPreferanceHelper.setLockScreenShow(context, false);
        // A fixed request code with the same target intent gives back the same PendingIntent on
        // every call, so a repeated call replaces the pending alarm instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 192837, new Intent(context, LockScreenReciver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 300);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }


}
