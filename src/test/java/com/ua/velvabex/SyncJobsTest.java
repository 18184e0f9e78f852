/*
 * Tests the two-way sync that the settings screen starts, checking the phone's database, the
 * server's balances and the settings summaries after each run. Setup signs in a fresh user and
 * reads account, currency and category ids from the server's lists. It saves two transactions
 * straight to the server, registers a receiver that logs every sync status, and only then opens
 * the settings screen. Most tests tap "Sync now" and run the recorded service start through
 * runStartedSync. Two tests build SyncBackgroundService directly and drive its own handler looper,
 * which handlerOf reaches by reflection.
 */
package com.ua.velvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.parsers.json.JsonParser;
import com.ua.velvabex.service.SyncBackgroundService;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The sync both ways, started from the settings screen: phone-made rows pushed to the stand-in server, the server's
 * rows pulled and stored, progress broadcast and the settings' last-sync time and unsynced count refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends VelvaBexTestSupport {
    /**
     * Category types, used to count and list the phone's categories by kind.
     */
    private static final int EXPENSE = Transaction.TransactionType.EXPENSE;
    private static final int INCOME = Transaction.TransactionType.INCOME;

    private final DBAdapter db = DBAdapter.getInstance();
    /**
     * Statuses from the receiver registered in setup, in arrival order; PROGRESS entries carry
     * "position/count". Tests clear it between syncs so indexes start at the later run.
     */
    private final List<String> progress = new ArrayList<>();
    private String login;
    private String token;
    /**
     * Id of the first currency of the first account in the first server group; the target of every
     * transaction built by transaction().
     */
    private long account;
    private long currency;
    private long card;
    /**
     * Id of the Card account's second currency, read in setup; used as the target of the
     * phone-made transfer.
     */
    private long eur;
    private Category food;
    private Transaction salary;
    private Transaction groceries;
    private PreferencesActivity settings;

    /** A user whose other phone put an income of 1000 and an expense of 40 on the server, on the settings screen. */
    @Before
    public void serverRowsAndSettingsScreen() {
        login = signIn();
        token = SharedPreferanceHelper.OAuthPrefs.readOAuth(app()).getAccess_token();
        // Needs at least two groups, each with an account, in a new user's balance list; get(0) or
        // get(1) throws otherwise.
        List<GroupInfo> groups = NetworkManager.getBalanceList(token).getListGroupInfo();
        AccountInfo wallet = groups.get(0).getListAccountInfo().get(0);
        account = wallet.getId();
        currency = wallet.getListCurrencyInfo().get(0).getId();
        AccountInfo cardInfo = groups.get(1).getListAccountInfo().get(0); // Card, also in EUR at 1.1
        card = cardInfo.getId();
        eur = cardInfo.getListCurrencyInfo().get(1).getId();
        Category salaryCategory = null;
        // If a name appears twice, the last match wins; if "Salary" is absent, salaryCategory
        // stays null and transaction() fails on it.
        for (Category c : NetworkManager.getCategoryList(token).getListCategory()) {
            if (c.getFullName().equals("Food")) food = c;
            if (c.getFullName().equals("Salary")) salaryCategory = c;
        }
        salary = transaction(salaryCategory, "Salary", 1000);
        groceries = transaction(food, "Groceries", 40);
        for (Transaction t : Arrays.asList(salary, groceries)) {
            // Code 0 means the server accepted the row. The rows exist only on the server until
            // the first sync pulls them to the phone.
            assertEquals(0, NetworkManager.transactionSave(token, t).getCode());
        }
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The status extra has the same key as the broadcast action the receiver is
                // registered for.
                String status = intent.getStringExtra("SyncStatus.ACTION_SYNC_STATUS");
                if (status.equals("SyncStatus.PROGRESS")) {
                    // For progress the position and count are appended, with -1 for a missing
                    // extra; "PROGRESS 2/4" means step 2 of 4.
                    status += " " + intent.getIntExtra(SyncBackgroundService.EXTRA_POSITION, -1) + "/"
                            + intent.getIntExtra(SyncBackgroundService.EXTRA_COUNT, -1);
                }
                progress.add(status);
            }
        }, new IntentFilter("SyncStatus.ACTION_SYNC_STATUS"));
        // Opened after the server rows exist but before any sync, so its summaries reflect an
        // empty phone database.
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    @Test
    public void syncPullsServerRowsAndPushesPhoneChanges() {
        // Last sync date 0 is formatted like any other time, so the never-synced text is the epoch
        // as a locale string.
        assertEquals(lastSyncText(0), summary("pref_action_sync")); // never synced
        syncFromSettings("SyncStatus.STOP");
        long firstSync = SharedPreferanceHelper.getLastSyncDate(app());
        assertNotEquals(0, firstSync);
        assertEquals(lastSyncText(firstSync), summary("pref_action_sync"));
        // the server's rows are stored, not to be pushed back; the balance is the server's
        assertEquals(guids(salary, groceries), guids(db.getAllTransactions(false)));
        assertEquals("0", summary("pref_count_unsync_transaction"));
        // 1000 income minus the 40 expense gives 960.
        assertEquals(960, db.getBalance(), 0.001);

        // on the phone: a new expense, a transfer of 110 USD from Wallet to 100 EUR on Card, the salary edited to 1200,
        // the groceries deleted
        Transaction lunch = transaction(food, "Lunch", 100);
        // Added with the flag true so it counts as a phone change to push; like the later changes,
        // it shows up in the unsynced count.
        db.createTransaction(lunch, true);
        // Unlike transaction(), the GUID is passed as null. Amounts: 110 leave Wallet in its
        // currency and 100 arrive on Card in EUR.
        Transaction toCard = new Transaction(0, System.currentTimeMillis() / 1000, 0, "", null, false,
                Transaction.TransactionType.TRANSFER, 110, account, currency, 100, card, eur, null);
        db.createTransaction(toCard, true);
        assertEquals(100, db.getCurrencyBy(card, eur).getBalance(), 0.001);
        Transaction raised = new Transaction(salary);
        raised.setTotal(1200);
        db.updateTransaction(raised);
        db.makeDeleted(groceries);
        // Worked: salary 1200, minus lunch 100, minus the transfer's 110 gives 990. Card's 100 EUR
        // at the 1.1 rate adds 110, so the total is 1100.
        assertEquals(1100, db.getBalance(), 0.001);
        // A new settings screen is built so its unsynced count summary is read again after these
        // changes.
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // 4 = the new lunch, the new transfer, the edited salary and the deleted groceries.
        assertEquals("4", summary("pref_count_unsync_transaction"));

        progress.clear();
        syncFromSettings("SyncStatus.STOP");

        // One PROGRESS per pushed change, numbered from 1 over the count 4. subList(0, 5) ignores
        // whatever comes after, such as the final STOP.
        assertEquals(Arrays.asList("SyncStatus.START", "SyncStatus.PROGRESS 1/4", "SyncStatus.PROGRESS 2/4",
                "SyncStatus.PROGRESS 3/4", "SyncStatus.PROGRESS 4/4"), progress.subList(0, 5));
        assertEquals("0", summary("pref_count_unsync_transaction"));
        assertEquals(lastSyncText(SharedPreferanceHelper.getLastSyncDate(app())), summary("pref_action_sync"));
        // the server holds the phone's changes and computes the balances from them
        assertEquals(1200 - 100 - 110, serverBalance(0, 0), 0.001);
        assertEquals(100, serverBalance(1, 1), 0.001);
        List<Transaction> onServer = NetworkManager.getTransactionList(token, 50).getListTransaction();
        // The groceries are gone from the server because the push sent the phone's delete.
        assertEquals(guids(salary, lunch, toCard), guids(onServer));
        for (Transaction t : onServer) {
            if (t.getGUID().equals(salary.getGUID())) assertEquals(1200, t.getTotal(), 0.001);
        }
        // the phone holds what the server has, with no marks left
        assertEquals(guids(salary, lunch, toCard), guids(db.getAllTransactions(true)));
        assertEquals(0, db.getNewTransactions().size() + db.getEditedTransactions().size() + db.getDeletedTransactions().size());
        // After pulling, the phone's total is still 1100, so the stored rows agree with what the
        // phone had before pushing.
        assertEquals(1100, db.getBalance(), 0.001);
    }

    @Test
    public void syncWithAnExpiredTokenEndsInErrorAndChangesNothing() {
        // A first good sync gives a non-zero last sync date and puts the two server rows on the
        // phone, so the failing run can be checked against them.
        syncFromSettings("SyncStatus.STOP");
        db.createTransaction(transaction(food, "Lunch", 100), true);
        long lastSync = SharedPreferanceHelper.getLastSyncDate(app());
        // The saved token is one the server rejects.
        SharedPreferanceHelper.OAuthPrefs.saveOAuth(app(), login, new Auth("expired-token", 0, "expired-refresh", "bearer", null));
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        syncFromSettings("SyncStatus.ERROR");

        assertEquals("Invalid or expired access token", ShadowToast.getTextOfLatestToast());
        assertEquals(lastSync, SharedPreferanceHelper.getLastSyncDate(app()));
        assertEquals("1", summary("pref_count_unsync_transaction"));
        assertEquals(1, db.getNewTransactions().size());
        // 3 = the two pulled rows plus the unpushed lunch.
        assertEquals(3, db.getAllTransactions(false).size());
        assertEquals(6, db.getCategoriesByType(EXPENSE, false).size() + db.getCategoriesByType(INCOME, false).size());
        // 960 minus the local 100 lunch; the server, unaware of the lunch, still reports 960.
        assertEquals(860, db.getBalance(), 0.001);
        assertEquals(960, serverBalance(0, 0), 0.001);
    }

    /** Transaction.read: strings the server sends as JSON null are read as no value instead of failing the whole list. */
    @Test
    public void transactionListReadsJsonNullAsNoValue() throws IOException {
        // CategoryFullName, Description and GUID arrive as JSON null; Error code 0 marks the list
        // as a success.
        Transaction read = JsonParser.parseTransactionList(new ByteArrayInputStream(("{\"Error\":{\"code\":0},\"ListTransaction\":"
                + "[{\"TransactionId\":7,\"CategoryFullName\":null,\"Description\":null,\"GUID\":null,\"Total\":12}]}").getBytes()))
                .getListTransaction().get(0);
        assertEquals(12, read.getTotal(), 0);
        assertNull(read.getDescription());
    }

    @Test
    public void fetchThatFailsIsAnErrorAndNotASync() throws ReflectiveOperationException {
        // No sync has run, so the last sync date starts at 0 and must stay there.
        SharedPreferanceHelper.OAuthPrefs.saveOAuth(app(), login, new Auth("expired-token", 0, "expired-refresh", "bearer", null));
        // create() then startCommand queues the sync job on the service's handler thread without
        // running it.
        ServiceController<SyncBackgroundService> sync = Robolectric.buildService(SyncBackgroundService.class,
                new Intent(SyncBackgroundService.ACTION_SYNC)).create().startCommand(0, 1);
        // Idling the service's own looper runs the queued job on this thread.
        handlerOf(sync).idle(); // nothing to push: the first fetch step fails
        // Delivers the status broadcasts posted to the main looper, so progress gets the ERROR
        // entry.
        idle();
        assertEquals("SyncStatus.ERROR", progress.get(progress.size() - 1));
        assertEquals(0, SharedPreferanceHelper.getLastSyncDate(app()));
    }

    @Test
    public void categoriesAddedDuringASyncAreAllSaved() throws ReflectiveOperationException {
        // Built and created but not started, so the looper can be paused before any command
        // arrives.
        ServiceController<SyncBackgroundService> sync = Robolectric.buildService(SyncBackgroundService.class,
                new Intent(SyncBackgroundService.ACTION_SYNC)).create();
        ShadowLooper handler = handlerOf(sync);
        // While paused, each startCommand only queues its message; idle() later runs them in
        // arrival order.
        handler.pause(); // the sync and both categories arrive before the sync starts
        sync.startCommand(0, 1);
        for (String name : Arrays.asList("Pets", "Gifts")) {
            // Both category commands use startId 2, after the sync's startId 1.
            sync.withIntent(new Intent(SyncBackgroundService.ACTION_ADD_CATEGORY)
                    .putExtra("CATEGORY", new Category(0, EXPENSE, name, false, false, 0))).startCommand(0, 2);
        }
        handler.idle();
        HashSet<String> names = new HashSet<>();
        for (Category c : db.getCategoriesByType(EXPENSE, false)) names.add(c.getFullName());
        // containsAll passes whatever other expense categories exist, such as ones a sync pulled.
        assertTrue(names.containsAll(Arrays.asList("Pets", "Gifts")));
    }

    /** The looper of the sync service's handler thread. */
    private static ShadowLooper handlerOf(ServiceController<SyncBackgroundService> sync) throws ReflectiveOperationException {
        // mServiceLooper is private; a renamed field throws NoSuchFieldException, which the
        // declared ReflectiveOperationException covers.
        Field looper = SyncBackgroundService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        return shadowOf((Looper) looper.get(sync.get()));
    }

    private Transaction transaction(Category category, String description, double total) {
        // Timestamp in seconds; the category supplies id, name and type. The transfer fields are
        // zero, and a random GUID lets guids() tell the rows apart.
        return new Transaction(0, System.currentTimeMillis() / 1000, category.getId(), category.getFullName(), description,
                false, category.getType(), total, account, currency, 0, 0, 0, UUID.randomUUID().toString());
    }

    /** Taps "Sync now" on the settings screen and runs the sync it started. */
    private void syncFromSettings(String lastStatus) {
        // clickPreference idles the main looper, but the service start is only recorded;
        // runStartedSync runs it and waits for a final status.
        clickPreference(settings, "pref_action_sync");
        List<String> statuses = runStartedSync();
        assertEquals(lastStatus, statuses.get(statuses.size() - 1));
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into "null", so the test fails on the comparison
        // rather than with an exception.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    private String lastSyncText(long time) {
        // Formats the time in the settings' own last-sync string. Date.toLocaleString uses the
        // default locale and time zone, the same as the screen.
        return settings.getString(R.string.pref_last_sync, new Date(time).toLocaleString());
    }

    /** The balance the server computed for the currency of the account of the group (one account each). */
    private double serverBalance(int groupIndex, int currencyIndex) {
        // Reads the server's current balance list anew on every call, so it reflects the latest
        // sync.
        return NetworkManager.getBalanceList(token).getListGroupInfo().get(groupIndex).getListAccountInfo().get(0)
                .getListCurrencyInfo().get(currencyIndex).getBalance();
    }

    private static HashSet<String> guids(Transaction... transactions) {
        return guids(Arrays.asList(transactions));
    }

    private static HashSet<String> guids(List<Transaction> transactions) {
        HashSet<String> guids = new HashSet<>();
        for (Transaction t : transactions) {
            // add returning false means two transactions share a GUID, so duplicates fail the test
            // instead of collapsing in the set.
            assertTrue(guids.add(t.getGUID()));
        }
        return guids;
    }
}
