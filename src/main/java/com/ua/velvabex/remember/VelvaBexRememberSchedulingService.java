/*
 * Checks whether the daily balance question is due and posts it as a notification.
 * performReminderWork runs from the alarm receiver's executor or from onHandleIntent. It needs the
 * user's balance-notification setting, the current hour equal to NOTIFICATION_TIME and a positive
 * default account id, then fills the message with that account's name, its first currency balance
 * and the default currency name. In sendNotification, the Yes action opens SlidingMainActivity in
 * a fresh task, while the No action and a tap on the body open ActualizeActivity; the body tap
 * also passes isDisplayAreYouSure. Any exception while building the message is printed and no
 * notification is sent.
 */
package com.ua.velvabex.remember;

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
import com.ua.velvabex.activity.ActualizeActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.utils.DoubleUtils;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class VelvaBexRememberSchedulingService extends IntentService {

    public static final int NOTIFICATION_ID = 2;
    /**
     * Hour of day on the 24-hour clock; the alarm is set for 19:00 and performReminderWork only
     * notifies when the current hour is 19.
     */
    public static final int NOTIFICATION_TIME = 19;
    public static final String CHANNEL_ID = "balance_check";

    public VelvaBexRememberSchedulingService() {
        super("VelvaBexRememberSchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        performReminderWork(this);
    }

    static void performReminderWork(Context context) {
        Calendar calendar = Calendar.getInstance();
        // The hour is read at run time, so a delivery outside the 19:00 hour, such as the
        // immediate one in test mode or a late one at 20:05, exits without notifying.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        String currency = SharedPreferanceHelper.getDefaultCurrencyName(context);

        try {
            if (App.dataManager.isUserBalanceNotificationChoose()){
                if (hour == NOTIFICATION_TIME){
                    int accountId = SharedPreferanceHelper.getDefaultAccount(context);
                    if (accountId > 0){
                        List<AccountInfo> listAccount = DBAdapter.getInstance().getAllAccounts(true, false);
                        Collections.sort(listAccount);
                        AccountInfo account = Utils.findAccount(listAccount, accountId);
                        // If the account has no currency entries, get(0) throws and the catch
                        // below swallows it, so nothing is posted.
                        String message = context.getString(R.string.notification_msg_do_you_have,
                                account.getName(), DoubleUtils.convertDoubleToString(DBAdapter.getInstance()
                                        .getCurrencyInfoList(account).get(0).getBalance()),currency);
                        sendNotification(context, message);
                    }
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void sendNotification(Context context, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every call; on Android O and later, re-creating an existing channel with
            // the same id keeps the user's settings for it.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.pref_balance_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 1 keeps this PendingIntent separate from the body-tap one, which targets
        // the same activity with request code 0. Extras do not distinguish PendingIntents, so
        // sharing a code would let FLAG_UPDATE_CURRENT below put the body's extras on this one.
        PendingIntent contentIntentNo = PendingIntent.getActivity(context, 1,
                new Intent(context, ActualizeActivity.class), PendingIntent.FLAG_IMMUTABLE);

        Intent mainScreenIntent = new Intent(context, SlidingMainActivity.class);
        mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntentYes = PendingIntent.getActivity(context, 0, mainScreenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Action actionYes = new NotificationCompat.Action(android.R.drawable.ic_menu_add,context.getString(R.string.yes), contentIntentYes);
        NotificationCompat.Action actionNo = new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel,context.getString(R.string.no), contentIntentNo);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ActualizeActivity.class).putExtra(ActualizeActivity.isDisplayAreYouSure,true),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .addAction(actionYes)
                        .addAction(actionNo)
                        .setSound(alarmSound)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Fixed id 2 replaces any earlier balance notification instead of stacking, and differs
        // from id 1 used by the daily transaction reminder.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
