/*
 * Stores the signed-in user's session, settings and small UI and sync markers as keys of the app's
 * default SharedPreferences, and reads them back. Every method opens the same store through prefs,
 * so keys written by PreferencesActivity (default account, hidden balance, sync switches, PIN) are
 * read here next to this class's own keys, and clear wipes both together. Each write ends with
 * commit, which writes the change before returning. Dates passed in as seconds are multiplied by
 * 1000 before they are stored, so their getters return milliseconds. Lists of ids are kept as one
 * string set under a single key.
 */
package com.ua.velvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.model.oauth.Auth;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The user's settings and session, kept in the default SharedPreferences (cleared at logout). */
public class SharedPreferanceHelper {
    /**
     * Public, unlike the other keys, so code outside this class can read or write the saved login
     * name under the same key.
     */
    public static final String LOGIN = "LOGIN";
    private static final String DEFAULT_CURRENCY_ID = "default_currency_id";
    private static final String DEFAULT_CURRENCY_NAME = "default_currency_name";
    private static final String LOCK_SCREEN_SHOW = "lock_screen_show";
    private static final String IS_DEMO = "is_demo";
    private static final String DEMO_EXPIRED_DATE = "demo_expired_date";
    private static final String PREMIUM_EXPIRED_DATE = "premium_expired_date";
    private static final String LAST_SYNC_DATE = "last_sync_date";
    private static final String SYNC_COUNT = "sync_count";
    /**
     * Holds a set of group ids written as decimal strings, not numbers.
     */
    private static final String COLLAPSED_IDS = "collapsed_ids";
    private static final String CATEGORY_BALANCE_MONTH = "category_balance_month";
    private static final String MAIN_PAGE = "main_page";

    /**
     * A fresh lookup on each call rather than a cached instance; it is the same default store that
     * the settings screen uses, which is why its keys can be read here.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The token keys sit in the same store as LOGIN, so clear also ends the session.
     */
    public static class OAuthPrefs {
        private static final String ACCESS_TOKEN = "access_token";
        private static final String EXPIRES_IN = "expires_in";
        private static final String REFRESH_TOKEN = "refresh_token";
        private static final String TOKEN_TYPE = "token_type";

        /**
         * expires_in is divided by 1000 before it is stored, so 3,600,000 from the Auth is saved
         * as 3,600, and readOAuth hands back the stored number without scaling it again.
         */
        public static void saveOAuth(Context context, String login, Auth auth) {
            prefs(context).edit()
                    .putString(LOGIN, login)
                    .putString(ACCESS_TOKEN, auth.getAccess_token())
                    .putLong(EXPIRES_IN, auth.getExpires_in() / 1000)
                    .putString(REFRESH_TOKEN, auth.getRefresh_token())
                    .putString(TOKEN_TYPE, auth.getToken_type())
                    .commit();
        }

        /** @return the saved session, or null when nobody is logged in */
        public static Auth readOAuth(Context context) {
            SharedPreferences prefs = prefs(context);
            String accessToken = prefs.getString(ACCESS_TOKEN, null);
            // Only the access token decides whether a session exists; the refresh token and type
            // may still come back null inside the returned Auth.
            if (accessToken == null) {
                return null;
            }
            return new Auth(accessToken, prefs.getLong(EXPIRES_IN, 0), prefs.getString(REFRESH_TOKEN, null),
                    prefs.getString(TOKEN_TYPE, null), null);
        }
    }

    public static void saveDefaultCurrency(Context context, long currencyId, String name) {
        // Id and name go into one commit so they always change together.
        prefs(context).edit().putLong(DEFAULT_CURRENCY_ID, currencyId).putString(DEFAULT_CURRENCY_NAME, name).commit();
    }

    public static String getDefaultCurrencyName(Context context) {
        return prefs(context).getString(DEFAULT_CURRENCY_NAME, null);
    }

    /** The account chosen in the settings (PreferencesActivity.KEY_DEFAULT_ACCOUNT), 0 if none. */
    public static int getDefaultAccount(Context context) {
        // The setting is held as a string, so it is parsed here; the default "0" gives 0, and a
        // value that is not an integer throws NumberFormatException.
        return Integer.parseInt(prefs(context).getString(PreferencesActivity.KEY_DEFAULT_ACCOUNT, "0"));
    }

    public static boolean hideBalance(Context context) {
        return prefs(context).getBoolean(PreferencesActivity.KEY_HIDE_BALANCE, false);
    }

    /** Auto sync is on, and the network is Wi-Fi unless sync over the mobile network is allowed. */
    public static boolean isAutoSyncEnable(Context context) {
        SharedPreferences prefs = prefs(context);
        // Both switches default to true, so with nothing set this is true without asking about the
        // network; with sync on and mobile sync off, the result is true only on Wi-Fi.
        return prefs.getBoolean(PreferencesActivity.KEY_SYNC, true)
                && (prefs.getBoolean(PreferencesActivity.KEY_MOBILE_SYNC, true) || NetworkManager.isWifi(context));
    }

    public static void storePinLock(Context context, String pin) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null PIN removes the key, so readPinLock returns null again and isNeedShowLockScreen
        // turns false.
        if (pin == null) {
            editor.remove(PreferencesActivity.KEY_PIN_LOCK_VALUE);
        } else {
            editor.putString(PreferencesActivity.KEY_PIN_LOCK_VALUE, pin);
        }
        editor.commit();
    }

    /** @return the PIN, or null when no PIN is set */
    public static String readPinLock(Context context) {
        return prefs(context).getString(PreferencesActivity.KEY_PIN_LOCK_VALUE, null);
    }

    public static boolean checkPinLock(Context context, String pin) {
        // A null pin never matches, and when no PIN is stored readPinLock gives null, so the
        // equals check fails.
        return pin != null && pin.equals(readPinLock(context));
    }

    /** Set true when the lock screen must be shown (LockScreenReciver, after the 300 s timer). */
    public static void setLockScreenShow(Context context, boolean show) {
        prefs(context).edit().putBoolean(LOCK_SCREEN_SHOW, show).commit();
    }

    public static boolean isNeedShowLockScreen(Context context) {
        // The flag alone is not enough: with no PIN stored the lock screen is never required.
        return readPinLock(context) != null && prefs(context).getBoolean(LOCK_SCREEN_SHOW, false);
    }

    public static void setIsDemo(Context context, boolean isDemo) {
        prefs(context).edit().putBoolean(IS_DEMO, isDemo).commit();
    }

    public static boolean getIsDemo(Context context) {
        return prefs(context).getBoolean(IS_DEMO, false);
    }

    /** @param dateUnix unix time in seconds */
    public static void setDemoExpiredDate(Context context, long dateUnix) {
        // Seconds become milliseconds: 86,400 is stored as 86,400,000.
        prefs(context).edit().putLong(DEMO_EXPIRED_DATE, dateUnix * 1000).commit();
    }

    /** @return milliseconds */
    public static long getDemoExpiredDate(Context context) {
        return prefs(context).getLong(DEMO_EXPIRED_DATE, 0);
    }

    /** @param dateUnix unix time in seconds */
    public static void setPremiumExpiredDate(Context context, long dateUnix) {
        // Same conversion as the demo date: the value is multiplied by 1000 before it is stored.
        prefs(context).edit().putLong(PREMIUM_EXPIRED_DATE, dateUnix * 1000).commit();
    }

    /** @return milliseconds */
    public static long getPremiumExpiredDate(Context context) {
        return prefs(context).getLong(PREMIUM_EXPIRED_DATE, 0);
    }

    /** @param time milliseconds */
    public static void setLastSyncDate(Context context, long time) {
        prefs(context).edit().putLong(LAST_SYNC_DATE, time).commit();
    }

    public static long getLastSyncDate(Context context) {
        return prefs(context).getLong(LAST_SYNC_DATE, 0);
    }

    public static void increaseSyncCount(Context context) {
        // An unset counter reads as 0, so the first call stores 1.
        prefs(context).edit().putInt(SYNC_COUNT, getSyncCount(context) + 1).commit();
    }

    public static int getSyncCount(Context context) {
        return prefs(context).getInt(SYNC_COUNT, 0);
    }

    /** Ids of the balance groups the user collapsed. */
    public static List<String> getCollapsedIds(Context context) {
        // The set is copied into a new list, so callers may change it; its order is the set's
        // iteration order, not the order in which ids were added.
        return new ArrayList<>(prefs(context).getStringSet(COLLAPSED_IDS, new HashSet<String>()));
    }

    public static void addCollapsedId(Context context, long groupId) {
        // Works on a new HashSet rather than the set SharedPreferences returned, which must not be
        // modified; an id already present stays there once.
        Set<String> ids = new HashSet<>(getCollapsedIds(context));
        ids.add(String.valueOf(groupId));
        prefs(context).edit().putStringSet(COLLAPSED_IDS, ids).commit();
    }

    public static void removeCollapsedId(Context context, long groupId) {
        Set<String> ids = new HashSet<>(getCollapsedIds(context));
        // Removing an id that is not present leaves the set as it was, but it is still committed.
        ids.remove(String.valueOf(groupId));
        prefs(context).edit().putStringSet(COLLAPSED_IDS, ids).commit();
    }

    /** The month (Calendar.MONTH) the stored category balances belong to, -1 if none. */
    public static int getCurrentCategoryBalanceMonth(Context context) {
        // The -1 default matches no Calendar.MONTH value (0 to 11), so the first check always sees
        // a different month.
        return prefs(context).getInt(CATEGORY_BALANCE_MONTH, -1);
    }

    public static void setCurrentCategoryBalanceMonth(Context context, int month) {
        prefs(context).edit().putInt(CATEGORY_BALANCE_MONTH, month).commit();
    }

    /** The last page of the main screen (1, 2 or 3, see AccountsAndExpensesFragment.saveTabs). */
    public static int getCurrentMainPage(Context context) {
        // Page 1 is returned when no page was ever saved.
        return prefs(context).getInt(MAIN_PAGE, 1);
    }

    public static void setCurrentMainPage(Context context, int page) {
        prefs(context).edit().putInt(MAIN_PAGE, page).commit();
    }

    /** Forgets the session and everything stored for the user (logout). */
    public static void clear(Context context) {
        // Removes every key in the default store, including the PIN and settings written by
        // PreferencesActivity, not only the session.
        prefs(context).edit().clear().commit();
    }
}
