/*
 * Gathers small helpers used across the screens. It counts unsynced transactions in the local
 * database, colours a balance by its sign, finds accounts, currencies and category balances by id,
 * and sends analytics events to Flurry and to the app tracker.
 */
package com.ua.velvabex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.flurry.android.FlurryAgent;
import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.CategoryBalance;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Utils {

    /**
     * Transactions made on the phone that the server does not know yet: new, edited and deleted ones.
     */
    public static int getUnSyncTransactionsCount() {
        DBAdapter db = DBAdapter.getInstance();
        // Loads each list in full and adds their sizes.
        return db.getNewTransactions().size() + db.getEditedTransactions().size() + db.getDeletedTransactions().size();
    }

    public static CharSequence getColoredBalance(Context context, double balance) {
        // A negative balance takes the expense colour; zero and positive balances take the income
        // colour.
        int color = context.getResources().getColor(balance < 0 ? R.color.expenseColor : R.color.incomeColor);
        return UIHelper.formatCurrency(balance, color);
    }

    /**
     * Linear search that returns the first match or null; the two finders below work the same way.
     */
    public static AccountInfo findAccount(List<AccountInfo> accounts, long accountId) {
        for (AccountInfo account : accounts) {
            if (account.getId() == accountId) {
                return account;
            }
        }
        return null;
    }

    public static CurrencyInfo findCurrency(List<CurrencyInfo> currencies, long currencyId) {
        for (CurrencyInfo currency : currencies) {
            if (currency.getId() == currencyId) {
                return currency;
            }
        }
        return null;
    }

    public static CategoryBalance findCategoryBalance(List<CategoryBalance> categories, long categoryId) {
        for (CategoryBalance category : categories) {
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    public static boolean isDebuggable(Context context) {
        // True when the installed app was built debuggable, as read from the application flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void sendEventLog(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void sendEventLog(String event, String key, String value) {
        // Flurry takes event parameters as a map, which here holds the single key and value pair.
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
    }

    public static void sendGAEvent(String category, String action, String label) {
        Map<String, String> hit = new HashMap<String, String>();
        // Builds one event hit from the category, action and label, and sends it through the
        // tracker that App.getTracker returns.
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        App.getTracker(App.TrackerName.APP_TRACKER).send(hit);
    }

    /**
     * Puts the user at random into one of the two groups of the split test and logs the group.
     *
     * @return true for the group that gets the tested feature
     */
    public static boolean sendSplitTestEvent(String testName) {
        // A new Random decides on each call, so the group is not kept here and a second call may
        // put the same user in the other group; true is logged as group A and returned.
        boolean isInTestGroup = new Random().nextBoolean();
        FlurryAgent.logEvent(testName, Collections.singletonMap("Group", isInTestGroup ? "A" : "B"));
        return isInTestGroup;
    }
}
