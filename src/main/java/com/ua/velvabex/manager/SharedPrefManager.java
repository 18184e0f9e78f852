/*
 * Owns the app's named preference file and wraps each stored setting in a lazily loaded
 * CachedValue keyed by the public constants. init must run before any accessor: it binds the
 * preferences to CachedValue first, because each CachedValue copies the shared instance when
 * constructed, and then it builds the values with their defaults. The package-private accessors
 * are used from this package, such as by DataManager. They read through the cache and write
 * straight to storage, while clear drops every cache and deletes a subset of keys.
 */
package com.ua.velvabex.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ua.velvabex.interfaces.Initializer;
import com.ua.velvabex.model.CachedValue;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefManager implements Initializer {
    /**
     * File name passed to getSharedPreferences, not a key inside it.
     */
    private static final String NAME = "sharedPrefs";
    public static final String COUNT_CREATE = "count_create";
    public static final String IS_PREMIUM = "is_premium";
    public static final String IS_TRANSACTION_TODAY = "is_transaction_today";
    public static final String HOUR_TIME_FOR_ALERT = "hour_time";


    public static final String IS_REMINDER_AB_TEST = "is_reminder_ab_test";
    public static final String IS_REMINDER_USER_CHOOSE = "is_reminder_user_choose";
    public static final String IS_REMINDER_USER_BALANCE_CHOOSE = "is_reminder_user_balance_choose";
    public static final String COUNT_CREATE_RATE = "count_create_rate";
    public static final String IS_APP_RATE_SHOW = "is_app_rate";
    public static final String ALARM_ON = "alarm_on";
    public static final String IS_FIRST = "is_first";
    /**
     * Static and replaced on each init; clear commits its removals through it.
     */
    private static SharedPreferences sp;
    private CachedValue<Integer> countCreated;
    private CachedValue<Integer> countCreatedRate;
    private CachedValue<Boolean> isPremium;
    private CachedValue<Boolean> isTransactionToday;
    private CachedValue<Boolean> isFirst;
    private CachedValue<Boolean> isShowedAppRate;
    private CachedValue<Boolean> isReminderUserChoose;
    private CachedValue<Boolean> isReminderUserChooseBalance;
    private CachedValue<Integer> isReminderABTest;
    private CachedValue<Integer> hourTimeForAlert;
    private CachedValue<Integer> alarmOn;
    /**
     * Collects every CachedValue so clear can reset them in one loop; CachedValue does not
     * override equals, so membership is by identity.
     */
    private Set<CachedValue> cachedValues;

    @Override
    public void init(Context context) {
        // The assignment sets sp and hands the same instance to CachedValue.initialize before any
        // constructor below captures it.
        CachedValue.initialize(sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
        cachedValues = new HashSet<>();
        // Defaults apply only while a key is absent: counters start at 0, premium and
        // today's-transaction at false, and the alert hour at 20. The split test and alarm start
        // at -1, and both reminders and first-run start at true.
        cachedValues.add(countCreated = new CachedValue<>(COUNT_CREATE, 0, Integer.class));
        cachedValues.add(isPremium = new CachedValue<>(IS_PREMIUM, false, Boolean.class));
        cachedValues.add(isTransactionToday = new CachedValue<>(IS_TRANSACTION_TODAY,false, Boolean.class));
        cachedValues.add(hourTimeForAlert = new CachedValue<>(HOUR_TIME_FOR_ALERT, 20, Integer.class));
        cachedValues.add(isReminderABTest = new CachedValue<>(IS_REMINDER_AB_TEST, -1, Integer.class));
        cachedValues.add(isReminderUserChoose = new CachedValue<>(IS_REMINDER_USER_CHOOSE, true, Boolean.class));
        cachedValues.add(countCreatedRate = new CachedValue<>(COUNT_CREATE_RATE, 0, Integer.class));
        cachedValues.add(isShowedAppRate = new CachedValue<>(IS_APP_RATE_SHOW, false, Boolean.class));
        cachedValues.add(alarmOn = new CachedValue<>(ALARM_ON, -1, Integer.class));
        cachedValues.add(isFirst = new CachedValue<>(IS_FIRST, true, Boolean.class));
        cachedValues.add(isReminderUserChooseBalance = new CachedValue<>(IS_REMINDER_USER_BALANCE_CHOOSE, true, Boolean.class));
    }

    boolean isFirst() {
        return isFirst.getValue();
    }

    void setFirst(boolean isFirst) {
        this.isFirst.setValue(isFirst);
    }

    /**
     * Named like a flag but returns the stored int, -1 by default.
     */
    int isAlarmOn() {
        return alarmOn.getValue();
    }

    void setAlarmOn(int alarmOn) {
        this.alarmOn.setValue(alarmOn);
    }

    boolean isReminderUserChoose() {
        return isReminderUserChoose.getValue();
    }

    void setIsReminderUserChoose(boolean isReminderUserChoose) {
        this.isReminderUserChoose.setValue(isReminderUserChoose);
    }

    boolean isReminderUserBalanceChoose() {
        return isReminderUserChooseBalance.getValue();
    }

    void setIsReminderUserBalanceChoose(boolean isReminderUserChooseBalance) {
        this.isReminderUserChooseBalance.setValue(isReminderUserChooseBalance);
    }

    void setIsReminderABTest(int isReminderABTest) {
        this.isReminderABTest.setValue(isReminderABTest);
    }

    /**
     * DataManager.initReminder reads this to decide whether a group still has to be assigned.
     */
    int isReminderABTest() {
        return isReminderABTest.getValue();
    }

    void setHourTimeForAlert(int hourTimeForAlert) {
        this.hourTimeForAlert.setValue(hourTimeForAlert);
    }

    int getHourTimeForAlert() {
        return hourTimeForAlert.getValue();
    }

    void setIsTransactionToday(boolean isTransactionToday) {
        this.isTransactionToday.setValue(isTransactionToday);
    }

    boolean isTransactionToday() {
        return isTransactionToday.getValue();
    }

    void setIsPremium(boolean isPremium) {
        this.isPremium.setValue(isPremium);
    }

    boolean isPremium() {
        return isPremium.getValue();
    }

    void setAppRateShow(boolean value) {
        isShowedAppRate.setValue(value);
    }

    boolean isAppRateShown() {
        return isShowedAppRate.getValue();
    }

    void setCountCreate(int countCreate) {
        this.countCreated.setValue(countCreate);
    }

    int getCountCreate() {
        return countCreated.getValue();
    }


    void setCountCreateRate(int countCreateRate) {
        this.countCreatedRate.setValue(countCreateRate);
    }

    int getCountCreateRate() {
        return countCreatedRate.getValue();
    }

    @Override
    public void clear() {
        // Clearing first forces the next getValue to reload from storage, so removed keys come
        // back as their defaults.
        for (CachedValue value : cachedValues) {
            value.clear();
        }
        // Only the listed keys are removed; the split-test group, alarm, app-rate flag and both
        // reminder choices stay stored and reload unchanged. commit writes synchronously.
        sp.edit()
                .remove(NAME)// Удаляем настройки, которые сохранены в prefs
                .remove(COUNT_CREATE)
                .remove(IS_PREMIUM)
                .remove(IS_TRANSACTION_TODAY)
                .remove(HOUR_TIME_FOR_ALERT)
                .remove(IS_FIRST)
                .remove(COUNT_CREATE_RATE).commit();// Сохраняем изменения
    }
}
