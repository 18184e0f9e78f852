/*
 * Robolectric tests check both daily reminders end to end. Either the settings or the app's start
 * schedules a repeating RTC_WAKEUP alarm, and firing it runs a service that posts notification 1
 * (add today's expenses) or notification 2 (the balance question); the boot broadcast schedules
 * both alarms again. Each test works on the alarm and notification shadows taken in setUp and
 * looks alarms up by the receiver their intent names. Because atLocalTime replaces the JVM-wide
 * default time zone, setUp saves that zone and tearDown puts it back, so later tests keep the zone
 * they expect.
 */
package com.ua.velvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceActivity;

import com.ua.velvabex.activity.ActualizeActivity;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.manager.SharedPrefManager;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.remember.VelvaBexRememberAlarmReceiver;
import com.ua.velvabex.remember.VelvaBexRememberBootReceiver;
import com.ua.velvabex.schedule.VelvaBexAlarmReceiver;
import com.ua.velvabex.schedule.VelvaBexBootReceiver;
import com.ua.velvabex.utils.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The reminders: the daily "add today's expenses" notification at the hour chosen in the settings
 * (VelvaBexAlarmReceiver → VelvaBexSchedulingService), the 19:00 balance question (VelvaBexRememberAlarmReceiver →
 * VelvaBexRememberSchedulingService), and both alarms set again after a reboot (the boot receivers).
 * The services act only in the alarm's hour of the real clock: the tests move the default time zone so that the
 * current moment is in that hour, as a phone in such a zone would see it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest extends VelvaBexTestSupport {

    /**
     * Default zone saved before each test; without restoring it, the shifted zone would change how
     * every later test reads times.
     */
    private TimeZone zone;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dailyReminderAtTheHourChosenInTheSettings() throws Exception {
        inReminderGroup();
        int hour = 21;
        // Set before the settings open, so the alarm is computed in the same zone that
        // assertDailyAt later reads it in, where it is now 21:00:01.
        atLocalTime(hour, 0);
        PreferenceActivity settings = (PreferenceActivity) start(new Intent(app(), PreferencesActivity.class));
        // The preference keyed btnDateFilter holds the reminder hour, as its summary shows once
        // the picker is confirmed.
        clickPreference(settings, "btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:00", settings.findPreference("btnDateFilter").getSummary());

        ScheduledAlarm alarm = alarmFor(VelvaBexAlarmReceiver.class);
        assertDailyAt(hour, alarm);
        // Scheduling the alarm also enables the boot receiver, so the alarm can be set again after
        // a restart.
        assertEnabled(VelvaBexBootReceiver.class);

        App.dataManager.setIsTransactionToday(true); // a transaction was added today: no reminder
        // Sends the alarm's PendingIntent directly. runUntil then waits until the service has
        // cleared the day's flag, which proves it ran, and no notification 1 may exist.
        alarm.operation.send();
        runUntil(() -> !App.dataManager.isTransactionToday());
        assertNull(notifications.getNotification(1));

        alarms.fireAlarm(alarm); // the next day, nothing added
        runUntil(() -> notifications.getNotification(1) != null);
        Notification notification = notifications.getNotification(1);
        assertEquals("Don't forget to add today's expenses", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Daily reminder", channelOf(notification).getName()); // else Android 8+ drops it
        // Tapping the notification opens the add-transaction screen, marked as opened from the
        // notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AddTransactionActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(AddTransactionActivity.OPEN_FROM_NOTIFICATION, false));

        // Clicking the notification preference unticks it and must cancel the daily alarm;
        // matching on that exact PendingIntent keeps the balance alarm out of the check.
        clickPreference((PreferenceActivity) start(new Intent(app(), PreferencesActivity.class)), "pref_user_notification");
        assertFalse(alarms.getScheduledAlarms().stream().anyMatch(a -> a.operation.equals(alarm.operation))); // unticked later
    }

    @Test
    public void balanceQuestionAtSevenPmForTheDefaultAccount() throws Exception {
        ScheduledAlarm alarm = alarmFor(VelvaBexRememberAlarmReceiver.class); // set at the app's start
        assertDailyAt(19, alarm);
        assertEnabled(VelvaBexRememberBootReceiver.class);

        // The value signIn returns is passed with PASSWORD to get the access token used by the
        // server calls below.
        String token = NetworkManager.getToken(signIn(), PASSWORD).getAccess_token();
        // The first account of the first group, which the settings later name Wallet.
        AccountInfo wallet = NetworkManager.getBalanceList(token).getListGroupInfo().get(0).getListAccountInfo().get(0);
        // Saves one transaction in Food and one in Salary: 250 for the expense category and 1500
        // for the other. The wallet should then hold 1500 minus 250, the 1250 USD the notification
        // quotes.
        for (Category category : NetworkManager.getCategoryList(token).getListCategory()) {
            if (category.getFullName().equals("Food") || category.getFullName().equals("Salary")) {
                NetworkManager.transactionSave(token, new Transaction(0, System.currentTimeMillis() / 1000,
                        category.getId(), null, "", false, category.getType(),
                        category.getType() == Transaction.TransactionType.EXPENSE ? 250 : 1500, wallet.getId(),
                        wallet.getListCurrencyInfo().get(0).getId(), 0, 0, 0, UUID.randomUUID().toString()));
            }
        }
        // Opening the main screen and running the started sync must come first: after that, the
        // settings name Wallet as the default account and the notification quotes 1250.
        start(new Intent(app(), SlidingMainActivity.class));
        runStartedSync();
        PreferenceActivity settings = (PreferenceActivity) start(new Intent(app(), PreferencesActivity.class));
        assertEquals("Wallet", settings.findPreference(PreferencesActivity.KEY_DEFAULT_ACCOUNT).getSummary());

        // The clock moves to 19:00 only now, because the service acts only within the alarm's
        // hour; the alarm's trigger was already checked in the original zone.
        atLocalTime(19, 0);
        alarms.fireAlarm(alarm);
        runUntil(() -> notifications.getNotification(2) != null);
        Notification notification = notifications.getNotification(2);
        assertEquals("Do you have 1250 USD on the account \"Wallet\"?",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Yes opens the main screen; No opens ActualizeActivity without the isDisplayAreYouSure
        // extra.
        assertEquals("Yes", notification.actions[0].title.toString());
        assertEquals(SlidingMainActivity.class.getName(),
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("No", notification.actions[1].title.toString());
        assertEquals(ActualizeActivity.class.getName(),
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(shadowOf(notification.actions[1].actionIntent).getSavedIntent().hasExtra(ActualizeActivity.isDisplayAreYouSure));
        assertEquals("Balance check", channelOf(notification).getName());

        // Cleared so that waiting for notification 2 again proves a second posting rather than
        // finding the first one still present.
        app().getSystemService(NotificationManager.class).cancelAll();
        atLocalTime(19, 5); // the next day the inexact alarm comes a few minutes late
        alarm.operation.send();
        runUntil(() -> notifications.getNotification(2) != null);
    }

    @Test
    public void bootSetsBothRemindersAgain() {
        inReminderGroup();
        new VelvaBexAlarmReceiver().setAlarm(app()); // as the settings do
        // Two alarms: the balance alarm set at the app's start and the daily one just set.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) { // a reboot forgets the alarms
            ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        // Cancelling each PendingIntent leaves nothing scheduled, as after a reboot.
        assertNull(alarms.peekNextScheduledAlarm());

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the boot broadcast to its receivers before the alarms are looked up.
        idle();
        // The daily alarm comes back at the hour stored in dataManager, and the balance alarm at
        // 19:00.
        assertDailyAt(App.dataManager.getHourTimeForAlert(), alarmFor(VelvaBexAlarmReceiver.class));
        assertDailyAt(19, alarmFor(VelvaBexRememberAlarmReceiver.class));
    }

    // ------------------------------------------------------------------ helpers

    /** The user is in the A/B group that has the daily reminder (chosen at random at the first start). */
    private static void inReminderGroup() {
        // Writes 1 straight into the sharedPrefs file with commit, so the write is done before
        // init reloads dataManager; the assert then checks the reloaded flag.
        app().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putInt(SharedPrefManager.IS_REMINDER_AB_TEST, 1).commit();
        App.dataManager.init(app());
        assertTrue(App.dataManager.isReminderABTest());
    }

    /** Makes the default time zone one where it is now hour:minute:01 (the services read the real clock). */
    private static void atLocalTime(int hour, int minute) {
        long day = 24 * 3600_000L;
        // Places local time one second past hour:minute. currentTimeMillis modulo a day is the UTC
        // time of day, and floorMod keeps the difference between 0 and one day. At 10:00 UTC
        // (36,000,000 ms), a target of 21:00 gives 75,600,000 + 1000 − 36,000,000 = 39,601,000 ms,
        // about UTC+11. A target of 03:00 gives −25,199,000, which floorMod turns into 61,201,000.
        long offset = Math.floorMod(hour * 3600_000L + minute * 60_000L + 1000 - System.currentTimeMillis() % day, day);
        // Offsets of twelve hours or more are moved back by a day, so 61,201,000 becomes
        // −25,199,000 (about UTC−7) and every offset stays within twelve hours either side. This
        // SimpleTimeZone has no daylight time, so the offset is fixed.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "Reminder"));
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, Calendar.getInstance().get(Calendar.MINUTE));
    }

    private static NotificationChannel channelOf(Notification notification) {
        return app().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId());
    }

    /**
     * The trigger is read in the current default zone, so the hour must be checked under the zone
     * the alarm was computed in. The alarm must also fall exactly on the hour, repeat every day
     * and wake the device.
     */
    private static void assertDailyAt(int hour, ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    }

    private static void assertEnabled(Class<?> receiver) {
        // Only an explicitly enabled state passes; a receiver left in its manifest default state
        // fails.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), receiver)));
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        // Returns the first alarm whose saved intent names the receiver class; alarms with
        // implicit intents are skipped, and finding none fails the test.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ComponentName component = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (component != null && component.getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }
}
