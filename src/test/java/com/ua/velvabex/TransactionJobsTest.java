/*
 * Tests the main screen's history page and the add/edit transaction screen against the local data
 * that LocalDataTestSupport prepares. Helpers open the add screen from the menu, read the balance
 * total, and switch to the History page. Each test either seeds rows with create() before
 * startMain, or acts through the screens. It then checks balances per account and currency, and
 * the texts the history list shows. Other tests cover single screens or adapters: the transfer
 * form, saved state, the delete dialog across a rotation, and the account chooser's grouping.
 */
package com.ua.velvabex;

import static com.ua.velvabex.model.transaction.Transaction.TransactionType.EXPENSE;
import static com.ua.velvabex.model.transaction.Transaction.TransactionType.INCOME;
import static com.ua.velvabex.model.transaction.Transaction.TransactionType.TRANSFER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.adapter.ChooseAccountListAdapter;
import com.ua.velvabex.fragment.BalanceFragment;
import com.ua.velvabex.fragment.TransactionListFragment;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.BalanceList;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The history: transactions by day; adding, editing, copying and deleting them moves the balances. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransactionJobsTest extends LocalDataTestSupport {

    /**
     * Set by each test before the helpers below use it.
     */
    private SlidingMainActivity main;

    private AddTransactionActivity add() {
        // startNext returns the activity this menu tap started.
        shadowOf(main).clickMenuItem(R.id.action_add);
        return startNext(main);
    }

    private String total() {
        // Formatted with grouping, for example "1,835.00".
        return ((TextView) page(main, BalanceFragment.class).getView().findViewById(R.id.current_balance_text_view))
                .getText().toString();
    }

    private ExpandableListView history() {
        return showPage(main, "History", TransactionListFragment.class).findViewById(android.R.id.list);
    }

    /** A transaction made on the phone, dated days ago at the hour. */
    private Transaction create(int daysAgo, int hour, long category, String name, int type, double total, long account,
                               long currency, String description) {
        // Only the day and hour change; minutes and seconds stay those of now.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        date.set(Calendar.HOUR_OF_DAY, hour);
        // Timestamp in seconds. For transfers the target amount equals total, the target is
        // SAVINGS and the currency stays the same; other types get zeros. GUID is null.
        Transaction t = new Transaction(0, date.getTimeInMillis() / 1000, category, name, description, false, type, total,
                account, currency, type == TRANSFER ? total : 0, type == TRANSFER ? SAVINGS : 0, type == TRANSFER ? currency : 0, null);
        db.createTransaction(t, true);
        return t;
    }

    private static String day(int daysAgo) {
        // Formatted with the same UIHelper call, so it matches the history's day headers.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return UIHelper.getFormatedDate2(app(), date.getTime());
    }

    @Test
    public void historyShowsTheTransactionsByDayNewestFirst() {
        create(5, 12, SALARY, "Salary", INCOME, 1500, BANK, USD, "November");
        create(0, 8, FOOD, "Food", EXPENSE, 12, CASH, USD, "Breakfast");
        // a transfer to a currency its account lacks: the target currency is looked up on the target account
        db.createTransaction(new Transaction(0, Calendar.getInstance().getTimeInMillis() / 1000 - 86400, 0, "", null, false,
                TRANSFER, 40, CASH, USD, 30, BANK, EUR, null), true);
        create(0, 10, TRANSPORT, "Transport", EXPENSE, 3, CASH, USD, "Bus");
        // Row id 7 with a GUID is stored through createTransactions and then marked deleted. The
        // expected list omits it, so deleted rows are hidden.
        Transaction synced = new Transaction(7, Calendar.getInstance().getTimeInMillis() / 1000 - 86400, FOOD, "Food",
                "Deleted", false, EXPENSE, 99, CASH, USD, 0, 0, 0, "guid-7");
        db.createTransactions(Arrays.asList(synced));
        db.makeDeleted(synced);
        main = startMain();

        // Within a day the 10:00 bus comes before the 8:00 breakfast. Incomes show "←" and
        // transfers show both amounts.
        assertEquals(Arrays.asList(day(0), "Today", "Cash → Transport", "3.00 USD", "Bus", "Cash → Food", "12.00 USD",
                        "Breakfast", day(1), "Cash → Bank", "40.00 USD → 30.00 EUR", day(5), "Bank ← Salary", "1,500.00 USD", "November"),
                visibleTexts(history()));
    }

    @Test
    public void addEditCopyAndDeleteMoveTheBalances() throws Exception {
        main = startMain();

        AddTransactionActivity add = add(); // an expense, on the account picked
        pickAccount(add, R.id.account, "Cash");
        save(add, R.id.amount, "25");
        // 975 after a 25 expense, so Cash USD held 1000 before.
        assertEquals(975, balance(CASH, USD), 0.001);

        add = add(); // an income, on the first account (Bank, EUR)
        // Navigation item 2 is income and item 1 is transfer, as used below.
        add.getActionBar().setSelectedNavigationItem(2);
        layout();
        save(add, R.id.amount, "100");
        // 500 + 100 = 600 on Bank EUR.
        assertEquals(600, balance(BANK, EUR), 0.001);

        add = add(); // a transfer of 50 EUR from Bank that gives 60 USD on Savings
        add.getActionBar().setSelectedNavigationItem(1);
        layout();
        pickAccount(add, R.id.accountTo, "Savings");
        ((TextView) add.findViewById(R.id.toAmount)).setText("60");
        save(add, R.id.fromAmount, "50");
        assertEquals(550, balance(BANK, EUR), 0.001);
        // 600 - 50 = 550 on Bank, and 300 + 60 = 360 on Savings USD.
        assertEquals(360, balance(SAVINGS, USD), 0.001);
        assertEquals("1,835.00", total());

        contextMenu(history(), "Cash → Cafe", "Edit");
        // The earlier 25 expense is listed as "Cash → Cafe"; setting it to 40 moves Cash from 975
        // to 960.
        save(startNext(main), R.id.amount, "40");
        assertEquals(960, balance(CASH, USD), 0.001);
        // Cafe's actual total is 50 plus the edited 40; the old 25 no longer counts.
        assertEquals(50 + 40, db.getCategoryBalance(CAFE, EXPENSE).getTotalFact(), 0.001);

        contextMenu(history(), "Bank ← Salary", "Copy");
        // Saved unchanged, so the copy adds the salary's 100 EUR again: 550 + 100 = 650.
        startNext(main).findViewById(R.id.btn_save).performClick();
        assertEquals(650, balance(BANK, EUR), 0.001);

        contextMenu(history(), "Bank → Savings", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();
        // Deleting the transfer returns 50 EUR to Bank (700) and takes 60 USD from Savings (360 -
        // 60 = 300).
        assertEquals(700, balance(BANK, EUR), 0.001);
        assertEquals(300, balance(SAVINGS, USD), 0.001);
        assertEquals("2,000.00", total());
        // Only today's rows remain: the two 100 EUR salaries and the 40 USD Cafe expense; the
        // deleted transfer is gone.
        assertEquals(Arrays.asList(day(0), "Today", "Bank ← Salary", "100.00 EUR", "Bank ← Salary", "100.00 EUR",
                "Cash → Cafe", "40.00 USD"), visibleTexts(history()));
    }

    /** TransactionBaseFragment.fillBase: editing a transfer keeps its target account, not the transaction's id. */
    @Test
    public void editingATransferKeepsItsTargetAccount() throws Exception {
        // create() gives this 50 USD transfer from Cash the target Savings.
        create(0, 9, 0, "", TRANSFER, 50, CASH, USD, null);
        main = startMain();
        contextMenu(history(), "Cash → Savings", "Edit");
        AddTransactionActivity edit = startNext(main);
        assertEquals("Savings", ((TextView) edit.findViewById(R.id.accountTo)).getText().toString());
        save(edit, R.id.fromAmount, "80");

        Transaction saved = db.getAllTransactions(false).get(0);
        assertEquals(SAVINGS, saved.getTransAccountId());
        // 1000 - 80 = 920, so the edit replaced the 50 rather than adding to it.
        assertEquals(1000 - 80, balance(CASH, USD), 0.001);
        assertEquals(300 + 80, balance(SAVINGS, USD), 0.001);
        // Bank's USD is untouched, so the transfer did not land on another account.
        assertEquals(200, balance(BANK, USD), 0.001);
    }

    /** TransactionTransferFragment: with the default account gone, neither side has currencies until one is picked. */
    @Test
    public void transferFromAccountsPickedWhenTheDefaultAccountIsGone() {
        // "999" matches none of the accounts, so the transfer form starts without a usable
        // default.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(PreferencesActivity.KEY_DEFAULT_ACCOUNT, "999").commit();
        main = startMain();
        AddTransactionActivity add = add();
        add.getActionBar().setSelectedNavigationItem(1);
        layout();
        pickAccount(add, R.id.account, "Cash");
        pickAccount(add, R.id.accountTo, "Savings");
        save(add, R.id.fromAmount, "50");
        // 1000 - 50 = 950 on Cash, and 300 + 50 = 350 on Savings.
        assertEquals(950, balance(CASH, USD), 0.001);
        assertEquals(350, balance(SAVINGS, USD), 0.001);
    }

    /** TransactionBaseFragment: leaving the app saves the screen's state while the amount is an unfinished expression. */
    @Test
    public void leavingTheAppWhileTypingAnAmountExpressionKeepsIt() {
        // Built without an intent, as for a new transaction.
        ActivityController<AddTransactionActivity> add = Robolectric.buildActivity(AddTransactionActivity.class).setup();
        layout();
        ((EditText) add.get().findViewById(R.id.amount)).setText("5+");
        // Saving state must not throw while "5+" cannot be parsed as a number.
        add.pause().saveInstanceState(new Bundle()).stop();
        assertEquals("5+", ((EditText) add.get().findViewById(R.id.amount)).getText().toString());
    }

    /** MyDialog: recreated without its answers (a rotation), the delete question is closed, not shown without buttons. */
    @Test
    public void deleteQuestionIsClosedByARotation() {
        create(0, 9, FOOD, "Food", EXPENSE, 12, CASH, USD, "Breakfast");
        ActivityController<SlidingMainActivity> screen = Robolectric.buildActivity(SlidingMainActivity.class).setup();
        main = screen.get();
        layout();
        // Opens the delete question without answering it.
        contextMenu(history(), "Cash → Food", "Delete");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.recreate();
        layout();
        // After recreation the dialog is closed rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 1000 - 12 = 988 still, so closing the question did not delete the expense.
        assertEquals(988, balance(CASH, USD), 0.001);
    }

    /** AccountInfo.compareTo: the default account comes first, and an account with no name is sorted too. */
    @Test
    public void aNewTransactionStartsOnTheDefaultAccount() {
        // Saves one group "Other" holding Wallet and an account 105 with a null name; sorting must
        // cope with the null.
        db.saveBalance(new BalanceList(null, USD, "USD", Arrays.asList(new GroupInfo(3, "Other", true, true, Arrays.asList(
                new AccountInfo(104, "Wallet", true, true, true, true, true, Arrays.asList(new CurrencyInfo(USD, "USD", 1, 50, true))),
                new AccountInfo(105, null, false, true, true, true, true, Arrays.asList(new CurrencyInfo(USD, "USD", 1, 0, true))))))));
        main = startMain();
        assertEquals("Wallet", ((TextView) add().findViewById(R.id.account)).getText().toString());
    }

    /**
     * ChooseAccountListAdapter: with more than 10 accounts one outside the groups (group 0) is shown under its own
     * name, and the grouping follows the count left after the search.
     */
    @Test
    public void accountListGroupsMoreThanTenAccountsLeftBySearch() {
        List<AccountInfo> cards = new ArrayList<>();
        // Seven cards with ids 201 to 207 and no currency list.
        for (int i = 1; i <= 7; i++) cards.add(new AccountInfo(200 + i, "Card " + i, false, true, true, true, true, null));
        db.saveBalance(new BalanceList(null, USD, "USD", Arrays.asList(new GroupInfo(2, "Cards", true, true, cards),
                new GroupInfo(0, "Other", true, true, Arrays.asList(new AccountInfo(301, "Loose", false, true, true, true, true, null))))));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Group 0's account and the accounts the phone already holds (Cash among them) all appear
        // in the lists below.
        List<GroupInfo> groups = db.getGroupInfoWitouthideList(true);
        // With everything listed, the groups keep their names, and group 0's single account shows
        // as "Loose".
        assertEquals(Arrays.asList("Cards", "Mine", "Loose"), groupNames(new ChooseAccountListAdapter(screen, groups, 0, "")));
        // "c" leaves the cards and Cash: 8 accounts, each on its own
        assertEquals(Arrays.asList("Card 1", "Card 2", "Card 3", "Card 4", "Card 5", "Card 6", "Card 7", "Cash"),
                groupNames(new ChooseAccountListAdapter(screen, groups, 0, "c")));
    }

    private static List<String> groupNames(ChooseAccountListAdapter accounts) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < accounts.getGroupCount(); i++) {
            // The header view is built with no view to reuse and no parent, and its text1 holds
            // the group's or the account's name.
            names.add(((TextView) accounts.getGroupView(i, false, null, null).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }
}
