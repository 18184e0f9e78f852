/*
 * Decides on each alarm whether to show the daily reminder to add a transaction, and posts it.
 * performReminderWork notifies only when no transaction has been recorded today and the current
 * hour equals the configured alert hour, then clears the today flag on every run. sendNotification
 * creates the channel on Android O and later and posts notification id 1, whose tap opens
 * AddTransactionActivity with OPEN_FROM_NOTIFICATION set.
 */
package com.ua.velvabex.schedule;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.activity.AddTransactionActivity;

import java.util.Calendar;

public class VelvaBexSchedulingService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "daily_reminder";

    public VelvaBexSchedulingService() {
        super("VelvaBexSchedulingService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        performReminderWork(this);
    }

    static void performReminderWork(Context context) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Example: with alert hour 9 and no transaction today, a run at 09:00 notifies; a run at
        // 14:37, or one after a transaction was recorded, does not.
        if (!App.dataManager.isTransactionToday()) {
            if (hour == App.dataManager.getHourTimeForAlert()) {
                String message = context.getString(R.string.notification_msg_please_add_transcation);
                sendNotification(context, message);
            }
        }

        // Cleared whether or not a notification was shown, so the next daily run starts with no
        // transaction counted until one is recorded again.
        App.dataManager.setIsTransactionToday(false);
    }

    private static void sendNotification(Context context, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.pref_user_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, AddTransactionActivity.class).putExtra(AddTransactionActivity.OPEN_FROM_NOTIFICATION, true), PendingIntent.FLAG_IMMUTABLE);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Id 1 replaces an earlier reminder of this kind; the balance notification uses id 2.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
