/*
 * Facade over persisted settings and counters that forwards each getter and setter to a
 * SharedPrefManager shared by every instance. init must run before any other call: it keeps the
 * Context, readies both stores and fixes the reminder split-test group once. addNewCountCreated
 * bumps two counters, which displayPremiumScreen and displayRateApp read to decide when to prompt.
 */
package com.ua.velvabex.manager;

import android.content.Context;

import com.ua.velvabex.interfaces.Initializer;
import com.ua.velvabex.utils.Logger;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DataManager implements Initializer {
    /**
     * Static, so every DataManager shares the same preference caches.
     */
    private static final SharedPrefManager sharedManager = new SharedPrefManager();
    private static final CacheManager cacheManager = new CacheManager();

    /**
     * Needed by displayPremiumScreen to read the premium expiry date; null until init.
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        sharedManager.init(context);
        cacheManager.init(context);
        // Must follow sharedManager.init, because it reads the cached values that init builds.
        initReminder();
    }

    private void initReminder() {
        // -1 is the stored default for no group yet; the result is saved as 1 or 0, so the
        // split-test event is sent only while the stored value is -1.
        if (sharedManager.isReminderABTest() == -1) {
            sharedManager.setIsReminderABTest(Utils.sendSplitTestEvent("ShowReminder") ? 1 : 0);
        }
    }

    public boolean isReminderABTest() {
        return sharedManager.isReminderABTest() == 1;
    }

    public void setUserNotificationChoose(boolean isChoose) {
        sharedManager.setIsReminderUserChoose(isChoose);
    }

    public boolean isUserNotificationChoose() {
        return sharedManager.isReminderUserChoose();
    }

    public void setUserBalanceNotificationChoose(boolean isChoose) {
        sharedManager.setIsReminderUserBalanceChoose(isChoose);
    }

    public boolean isUserBalanceNotificationChoose() {
        return sharedManager.isReminderUserBalanceChoose();
    }

    public void setAppRateShow(boolean isShow) {
        sharedManager.setAppRateShow(isShow);
    }

    public boolean isAppRateShow() {
        return sharedManager.isAppRateShown();
    }


    public void setIsPremium(boolean isPremium) {
        sharedManager.setIsPremium(isPremium);
    }

    public boolean isPremium() {
        return sharedManager.isPremium();
    }


    public void setCountCreate(int countCreate) {
        sharedManager.setCountCreate(countCreate);
    }

    public int isAlarmOn() {
        return sharedManager.isAlarmOn();
    }

    public void setAlarmOn(int alarmOn) {
        sharedManager.setAlarmOn(alarmOn);
    }

    public int getCountCreate() {
        return sharedManager.getCountCreate();
    }


    public void setCountCreateRate(int countCreateRate) {
        sharedManager.setCountCreateRate(countCreateRate);
    }

    public int getCountCreateRate() {
        return sharedManager.getCountCreateRate();
    }

    /**
     * The create counter feeds displayPremiumScreen and the rate counter feeds displayRateApp;
     * each is read, incremented and committed separately.
     */
    public void addNewCountCreated() {
        setCountCreate(getCountCreate() + 1);
        setCountCreateRate(getCountCreateRate() + 1);
        Logger.d(getCountCreateRate());
    }

    public void setFirst(boolean isFirst) {
        sharedManager.setFirst(isFirst);
    }

    public boolean isFirst() {
        return sharedManager.isFirst();
    }

    public void setIsTransactionToday(boolean isTransactionToday) {
        sharedManager.setIsTransactionToday(isTransactionToday);
    }

    public boolean isTransactionToday() {
        return sharedManager.isTransactionToday();
    }

    public void setHourTimeForAlert(int hourTimeForAlert) {
        sharedManager.setHourTimeForAlert(hourTimeForAlert);
    }

    public int getHourTimeForAlert() {
        return sharedManager.getHourTimeForAlert();
    }

    @Override
    public void clear() {
        sharedManager.clear();
        cacheManager.clear();
    }


    /**
     * At 20 or more creations this returns true for non-premium users, or for premium users whose
     * expiry is under 15 whole days away. For example, 14 days 23 hours left truncates to 14 and
     * shows, and a past date gives a negative count and shows too. Only a true result resets the
     * counter, so with 30 days left the check repeats on every call.
     */
    public boolean displayPremiumScreen() {
        if (getCountCreate() >= 20) {

            if (!isPremium()) {
                setCountCreate(0);
                return true;
            } else {
                Date expired = new Date(SharedPreferanceHelper.getPremiumExpiredDate(context));
                Date now = new Date();
                long diffInMillis = expired.getTime() - now.getTime();
                long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillis);
                if (diffInDays < 15) {
                    setCountCreate(0);
                    return true;
                }

            }
        }

        return false;
    }


    /**
     * At 15 or more the counter resets even when nothing shows; the stored flag makes this true
     * only once, e.g. the 15th creation returns true and each later round of 15 returns false.
     */
    public boolean displayRateApp() {
        if (getCountCreateRate() >= 15) {
            setCountCreateRate(0);
            if (isAppRateShow()) {
                return false;
            } else {
                setAppRateShow(true);
                return true;
            }
        }
        return false;
    }


}
