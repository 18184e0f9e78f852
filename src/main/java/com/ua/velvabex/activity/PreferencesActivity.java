/*
 * Builds the settings screen from R.xml.preferences and wires each entry to its action: opening
 * site pages in a browser, picking the default account, reminder and balance alarms, PIN lock
 * setup, manual sync and logout. onCreate fills summaries and attaches listeners; onResume
 * registers for shared-preference changes and sync-status broadcasts, and onPause unregisters
 * both. Several actions end the screen through setResult and finish, leaving the caller to react
 * to RESULT_CODE or the premium result code. The change listeners here return false and write the
 * value themselves, so the stored value comes only from their own setChecked or setValue call.
 */
package com.ua.velvabex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.PinLockDialog;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.remember.VelvaBexRememberAlarmReceiver;
import com.ua.velvabex.schedule.VelvaBexAlarmReceiver;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.ServiceManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;
import com.ua.velvabex.utils.receiver.SyncReceiver;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as the one click listener for the site links, logout, sync and test-push entries, and as
 * the shared-preference listener that drives the PIN lock dialog.
 */
public class PreferencesActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Preference keys looked up with findPreference and matched in the click and change callbacks;
     * they must equal the keys inflated from R.xml.preferences.
     */
    public static final String KEY_DEFAULT_ACCOUNT = "pref_default_account";
    public static final String KEY_HIDE_BALANCE = "pref_hide_balance";
    public static final String KEY_PIN_LOCK_ENABLED = "pref_pin_lock_enabled";
    public static final String KEY_PIN_LOCK_VALUE = "pref_pin_lock_value";
    public static final String KEY_LOGOUT = "pref_logout";
    public static final String KEY_DISPLAY_PUSH = "pref_display_push";
    public static final String KEY_SYNC = "pref_sync";
    public static final String KEY_MOBILE_SYNC = "pref_mobile_sync";
    public static final String KEY_BALANCE_NOTIFICATION = "pref_user_balance_notification";
    /**
     * Id for the managed PIN dialog: showDialog with it makes onCreateDialog build a PinLockDialog
     * once, and onPrepareDialog resets it before each showing.
     */
    public static final int DIALOG_SHOW_PIN_SET = 1;
    public static final int REQUEST_CODE = 1001;
    /**
     * Result set just before finishing after a confirmed logout, so the caller can tell that local
     * data was wiped.
     */
    public static final int RESULT_CODE = 1002;

    private CheckBoxPreference pinPreference;
    /**
     * Site pages built in onCreate from the currency-dependent base URL and opened by
     * onPreferenceClick.
     */
    private String compareVersionUrl;
    private String payUrl;
    private String additionalUrl;
    /**
     * Kept so the time picker callback can update the reminder hour summary after the user picks a
     * time.
     */
    private Preference btnDateFilter;

    /**
     * Receivers whose setAlarm and cancelAlarm schedule or drop the reminder and the balance
     * notification; the reminder one is also re-armed when the hour changes.
     */
    private VelvaBexAlarmReceiver alarm = new VelvaBexAlarmReceiver();
    private VelvaBexRememberAlarmReceiver velvaBexRememberAlarmReceiver = new VelvaBexRememberAlarmReceiver();
    /**
     * Created anew in each onResume and unregistered in onPause; it refreshes the sync summaries
     * when a sync stops or is cancelled.
     */
    private SyncReceiver mSyncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, which returns null for keys not inflated here.
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String defaultCurrencyName = SharedPreferanceHelper.getDefaultCurrencyName(PreferencesActivity.this);
        // Base site chosen by currency: a default currency of "uah" in any case picks the
        // Ukrainian URL, while an empty or null name or any other currency such as "USD" uses the
        // general one.
        String baseUrl = getString(!TextUtils.isEmpty(defaultCurrencyName) && defaultCurrencyName.equalsIgnoreCase("UAH")
                ? R.string.setting_url_for_ukrainian
                : R.string.setting_url);

        // Each page path is appended to the base, e.g. base B gives B/premium.aspx.
        compareVersionUrl = String.format("%1$s/premium.aspx", baseUrl);
        payUrl = String.format("%1$s/payment/options.aspx", baseUrl);
        additionalUrl = String.format("%1$s/app/additional.aspx", baseUrl);
        Preference pref = findPreference("service_description");
        pref.setSummary(getString(R.string.setting_value, baseUrl, additionalUrl));
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("compareVersions");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("payViaSite");
        pref.setOnPreferenceClickListener(this);

        // payViaSite and compareVersions are detached from this category right after their
        // listeners are set, so neither shows on this screen.
        PreferenceCategory category = (PreferenceCategory) pref.getParent();
        if (category != null) {
            category.removePreference(pref);
            category.removePreference(findPreference("compareVersions"));
        }

        pref = findPreference("pref_add_category");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                addCategory();
                return false;
            }
        });

        Preference accountPref = findPreference("pref_add_account");
        accountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                addAccount();
                return false;
            }
        });

        // pref still points at pref_add_category here; its parent category loses both add entries,
        // so neither shows on this screen.
        category = (PreferenceCategory) pref.getParent();
        if (category != null) {
            category.removePreference(pref);
            category.removePreference(accountPref);
        }

        pref = findPreference("premiumInfo");
        DateFormat format = DateFormat.getDateInstance();
        String premiumInfo;
        boolean isPremium = App.dataManager.isPremium();
        Boolean isDemo = SharedPreferanceHelper.getIsDemo(this);
        // Starts from the demo-finished text; an active premium wins over a running demo, and each
        // case appends its expiry date in the locale's default date format.
        premiumInfo = getString(R.string.DemoPeriodFinished);

        if (isPremium) {
            Date date = new Date(SharedPreferanceHelper.getPremiumExpiredDate(this));
            premiumInfo = getString(R.string.PremiumPeriodTill) + " " + format.format(date);
        } else if (isDemo) {
            Date date = new Date(SharedPreferanceHelper.getDemoExpiredDate(this));
            premiumInfo = getString(R.string.DemoPeriodTill) + " " + format.format(date);
        }
        pref.setSummary(premiumInfo);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openPremiumScreen();
                return true;
            }
        });

        Preference login = findPreference("LOGIN");
        // Shows the stored login, or an empty summary when none is saved.
        login.setSummary(prefs.getString("LOGIN", ""));

        Preference version = findPreference("VERSION");
        // If the package lookup fails, the version summary is simply left unset.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setSummary(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initDefaultAccount();
        Preference logoutPref = findPreference(KEY_LOGOUT);
        logoutPref.setOnPreferenceClickListener(this);
        setDisplayPush();
        // Kept for the PIN dialog cancel listener, which unchecks it when no PIN was saved.
        pinPreference = (CheckBoxPreference) findPreference(KEY_PIN_LOCK_ENABLED);
        initSyncCategory();
        Utils.sendEventLog("OPEN_SETTINGS");
        initTimeDialog();
    }

    private void setDisplayPush() {
        Preference push = findPreference(KEY_DISPLAY_PUSH);
        PreferenceCategory version_category = (PreferenceCategory) findPreference("version_category");
        // The test push entry is detached outside debuggable builds; its click listener is still
        // attached either way.
        if (!Utils.isDebuggable(this)) {
            version_category.removePreference(push);
        }
        push.setOnPreferenceClickListener(this);

    }

    private void initTimeDialog() {
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general_category");
        btnDateFilter = findPreference("btnDateFilter");
        final CheckBoxPreference notificationPref = (CheckBoxPreference) findPreference("pref_user_notification");

        // When the reminder A/B test is off, the hour picker and reminder toggle are detached, but
        // their listeners below are still set on the detached objects.
        if (!App.dataManager.isReminderABTest()) {
            generalCategory.removePreference(btnDateFilter);
            generalCategory.removePreference(notificationPref);
        }

        // Returning false stops the framework from storing the value; setChecked stores and shows
        // it instead, then the data manager choice is saved and the alarm is cancelled or set to
        // match.
        notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newVal = (Boolean) newValue;
                notificationPref.setChecked(newVal);
                App.dataManager.setUserNotificationChoose(newVal);
                if (!newVal) {
                    alarm.cancelAlarm(PreferencesActivity.this);
                } else {
                    alarm.setAlarm(PreferencesActivity.this);
                }
                return false;
            }
        });


        // The summary shows only the hour with a fixed ":00", e.g. hour 9 gives "9:00" without
        // zero padding.
        String time = App.dataManager.getHourTimeForAlert() + ":00";
        btnDateFilter.setSummary(time);
        btnDateFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDateDialog();
                return false;
            }
        });

        final CheckBoxPreference balanceNotificationPref = (CheckBoxPreference) findPreference(KEY_BALANCE_NOTIFICATION);
        // Same pattern as the reminder toggle, for the balance notification; setAlarm gets false
        // here, unlike the test push, which passes true.
        balanceNotificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newVal = (Boolean) newValue;
                balanceNotificationPref.setChecked(newVal);
                App.dataManager.setUserBalanceNotificationChoose(newVal);
                if (!newVal) {
                    velvaBexRememberAlarmReceiver.cancelAlarm(PreferencesActivity.this);
                } else {
                    velvaBexRememberAlarmReceiver.setAlarm(PreferencesActivity.this, false);
                }
                return false;
            }
        });
    }

    /**
     * Opens a 24-hour picker at the stored hour and minute 0; only the chosen hour is kept, so
     * picking 18:45 stores 18 and shows "18:00".
     */
    private void showDateDialog() {
        int currentHour = App.dataManager.getHourTimeForAlert();

        new TimePickerDialog(PreferencesActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                App.dataManager.setHourTimeForAlert(hourOfDay);

                // Reads the hour back from the data manager rather than using hourOfDay, so the
                // summary shows what was actually stored.
                String time = App.dataManager.getHourTimeForAlert() + ":00";
                btnDateFilter.setSummary(time);
                // Re-arms the reminder so the new hour takes effect.
                alarm.setAlarm(PreferencesActivity.this);

            }
        }, currentHour, 0, true).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and dropped in onPause, so PIN toggles are only handled while the screen
        // is in front.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // The callbacks call initSyncCategory after the base handling, so the last-sync time and
        // unsynced count reflect the finished or cancelled sync.
        mSyncReceiver = new SyncReceiver(this, false) {
            @Override
            public void onStop() {
                super.onStop();
                initSyncCategory();
            }

            @Override
            public void onCancel(Context context) {
                super.onCancel(context);
                initSyncCategory();
            }
        };
        // Listens only on the app's local broadcast manager for this action string, which must
        // match what the sync sender broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver, new IntentFilter("SyncStatus.ACTION_SYNC_STATUS"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

        // When the screen goes to the background rather than closing, and a PIN is stored, the
        // lock-screen flag is set.
        if (!this.isFinishing()) {
            if (SharedPreferanceHelper.readPinLock(this) != null)
                SharedPreferanceHelper.setLockScreenShow(this, true);
        }

        // Unregisters the same instance created in the last onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case DIALOG_SHOW_PIN_SET:
                // Built once per id by the activity; the cancel listener rolls the checkbox back
                // when no PIN was stored.
                PinLockDialog pinLockDialog = new PinLockDialog(this, PinLockDialog.Type.SET);
                pinLockDialog.setOnCancelListener(pinLockDialogCancelListener);
                return pinLockDialog;
            default:
                return super.onCreateDialog(id);

        }

    }

    /**
     * Runs when the PIN dialog is cancelled: with no PIN stored, the checkbox is unchecked, which
     * also fires onSharedPreferenceChanged and clears the PIN and the lock-screen flag.
     */
    private final DialogInterface.OnCancelListener pinLockDialogCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (SharedPreferanceHelper.readPinLock(PreferencesActivity.this) == null)
                pinPreference.setChecked(false);
        }
    };

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == DIALOG_SHOW_PIN_SET) {
            PinLockDialog dialogLock = (PinLockDialog) dialog;
            // The managed dialog is reused across showings, so its type is reset to SET each time.
            dialogLock.setType(PinLockDialog.Type.SET);
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Any entry with a non-empty key counts as handled and returns true, even a key not listed
        // below.
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "compareVersions":
                    openUrl(compareVersionUrl);
                    break;
                case "payViaSite":
                    openUrl(payUrl);
                    break;
                case "service_description":
                    openUrl(additionalUrl);
                    break;
                case KEY_LOGOUT:
                    logout();
                    break;
                case "pref_action_sync":
                    // Asks for a sync without waiting; the summaries are refreshed by the receiver
                    // callbacks when it stops or is cancelled.
                    ServiceManager.sendSyncMessage(this, false);
                    break;
                case KEY_DISPLAY_PUSH:
                    sendPush();
                    break;
            }
            return true;
        }
        return false;
    }

    private void sendPush() {
        // Uses a fresh receiver with true, which differs from the balance toggle's false; the
        // field instance is not touched.
        new VelvaBexRememberAlarmReceiver().setAlarm(this, true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the PIN toggle is handled: turning it on opens the set-PIN dialog, turning it off
        // removes the stored PIN and clears the lock-screen flag.
        if (KEY_PIN_LOCK_ENABLED.equals(key)) {
            if (sharedPreferences.getBoolean(key, false)) {
                showDialog(DIALOG_SHOW_PIN_SET);
            } else {
                SharedPreferanceHelper.storePinLock(PreferencesActivity.this, null);
                SharedPreferanceHelper.setLockScreenShow(PreferencesActivity.this, false);

            }

        }

    }


    private void openUrl(String url) {
        // Hands the URL to any app that handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if none can.
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void initDefaultAccount() {
        final ListPreference defaultAccount = (ListPreference) findPreference(KEY_DEFAULT_ACCOUNT);

        // Entries are account names and values their ids as strings, in the order the database
        // returns them; e.g. accounts Cash (id 5) and Card (id 7) give entries [Cash, Card] and
        // values ["5", "7"].
        List<AccountInfo> accounts = DBAdapter.getInstance().getAllAccounts(true, false);

        int size = accounts.size();
        CharSequence[] entries = new CharSequence[size];
        CharSequence[] entryValues = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            AccountInfo account = accounts.get(i);
            entries[i] = account.getName();
            entryValues[i] = Long.toString(account.getId());
        }

        defaultAccount.setEntries(entries);
        defaultAccount.setEntryValues(entryValues);

        // With no stored choice the first account is picked, so in the example the value becomes
        // "5"; with no accounts nothing is selected and no summary is set.
        if (defaultAccount.getValue() == null && defaultAccount.getEntries().length > 0)
            defaultAccount.setValueIndex(0);

        // getEntry is null when the stored id matches no current account, and then the summary is
        // left as is.
        if (defaultAccount.getEntry() != null)
            defaultAccount.setSummary(defaultAccount.getEntry().toString());

        defaultAccount.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // setValue stores the id itself, so false is returned to keep the framework from
                // storing it again.
                defaultAccount.setValue(newValue.toString());
                preference.setSummary(defaultAccount.getEntry());
                return false;
            }
        });


    }

    /**
     * Called from onCreate and from the sync receiver callbacks, so it runs many times; resetting
     * the listener and summaries on each call is harmless.
     */
    private void initSyncCategory() {
        Preference sync = findPreference("pref_action_sync");
        sync.setOnPreferenceClickListener(this);

        long time = SharedPreferanceHelper.getLastSyncDate(this);
        Date date = new Date(time);
        // Shows the stored last-sync time in the device's locale format.
        sync.setSummary(getString(R.string.pref_last_sync, date.toLocaleString()));

        int unSyncTransactions = Utils.getUnSyncTransactionsCount();
        Preference unSyncTransaction = findPreference("pref_count_unsync_transaction");
        unSyncTransaction.setSummary(String.valueOf(unSyncTransactions));

    }

    private void logout() {
        // Unsynced transactions pick the warning: zero uses the plain logout message, any other
        // count the demo message.
        int unSyncTransactions = Utils.getUnSyncTransactionsCount();
        int message;
        if (unSyncTransactions == 0) message = R.string.logout_message;
        else message = R.string.logout_message_demo;

        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming wipes preferences and the local database before returning
                        // RESULT_CODE, so the caller must not rely on either afterwards.
                        SharedPreferanceHelper.clear(getApplicationContext());
                        DBAdapter.getInstance().clear();
                        PreferencesActivity.this.setResult(RESULT_CODE);
                        PreferencesActivity.this.finish();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    private void addCategory() {
        // Adding a category needs a network: offline only logs and shows a toast, online over the
        // limit goes to the premium screen, otherwise a name dialog opens.
        if (NetworkManager.isNetworkOnline(this)) {
            if (checkCategoryAvaliable()) {
                Utils.sendEventLog("ADD_CATEGORY_PRESS_IN_ONLINE_MODE");
                final EditText input = new EditText(this);
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dlg_add_category_title))
                        .setMessage(getString(R.string.dlg_add_category_message))
                        .setView(input)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String name = input.getText().toString();
                                        // An empty name shows a toast and sends nothing; the
                                        // dialog still closes, so the user has to start again.
                                        if (TextUtils.isEmpty(name)) {
                                            Toast.makeText(PreferencesActivity.this, getString(R.string.category_name_empty), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // New categories are built with id 0 and the expense type
                                        // and passed to ServiceManager; nothing is written to
                                        // DBAdapter here.
                                        Category category = new Category(0L,
                                                Transaction.TransactionType.EXPENSE,
                                                name, false, false, 0L);
                                        Utils.sendEventLog("ADD_CATEGORY_SYNC");
                                        ServiceManager.sendAddCategoryMessage(PreferencesActivity.this, category);
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
            } else {
                openPremiumScreen();
            }
        } else {
            Utils.sendEventLog("ADD_CATEGORY_PRESS_IN_OFFLINE_MODE");
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    // Free users may have at most 10 categories of types 1 and 3 together
    private boolean checkCategoryAvaliable() {
        List<Category> categories = DBAdapter.getInstance().
                getCategoriesByType(1, false);
        List<Category> categoriesInFuture = DBAdapter.getInstance().
                getCategoriesByType(3, false);
        // Premium skips the count; otherwise 6 of type 1 plus 3 of type 3 gives 9 and allows one
        // more, while 6 plus 4 gives 10 and refuses.
        return App.dataManager.isPremium() || (categories.size() + categoriesInFuture.size()) < 10;
    }

    private void openPremiumScreen() {
        // Ends the screen with the premium result code, leaving the premium flow to the caller
        // that checks this code.
        setResult(CategoryListActivity.RESULT_CODE_PREMIUM);
        finish();
    }

    private void addAccount() {
        // Uses R.string.setting_url directly, not the currency-dependent base from onCreate, and
        // appends the add-account link formatted with the stored login, which is empty when none
        // is saved.
        StringBuilder sb = new StringBuilder(getString(R.string.setting_url));
        String login = PreferenceManager.getDefaultSharedPreferences(this).getString("LOGIN", "");
        String addAccount = getString(R.string.account_screen_add_new_account_link, login);
        sb.append(addAccount);
        Utils.sendEventLog("ADD_ACCOUNT");
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        startActivity(browse);
    }
}
