/*
 * Exercises the main screen and the screens it opens, using data put on the server before the
 * first sync. Setup signs in and adds Food rows for this month and for last month, plus a
 * Transport expense and a salary, all on the first account. It then builds the main screen and
 * waits for the sync to pull the rows. The tests tap views and read the intent each tap records
 * through assertStarted, starting that intent when its screen must be checked. The controller's
 * pause and resume replay the checks that run on resume for the rate dialog and the premium
 * screen.
 */
package com.ua.velvabex;

import static com.ua.velvabex.model.transaction.Transaction.TransactionType.EXPENSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.activity.ExpensesByMonthActivity;
import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.activity.TransactionsActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.InviteVoteDialog;
import com.ua.velvabex.fragment.AccountsAndExpensesFragment;
import com.ua.velvabex.fragment.PlanListFragment;
import com.ua.velvabex.fragment.PremiumFragment;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.service.SyncBackgroundService;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * The main screen (SlidingMainActivity) and the screens reached from it: tabs, drawer, options menu, an account's
 * transactions, a category's expenses of the month, and the rate dialog / premium screen after new transactions.
 * Data: a user on the stand-in server with Food expenses of this and last month, a Transport expense and a salary,
 * pulled by the sync the main screen starts after login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends VelvaBexTestSupport {

    /**
     * Kept so tests can pause and resume the same main screen, which triggers the checks made on
     * resume.
     */
    private ActivityController<SlidingMainActivity> controller;
    private SlidingMainActivity main;
    /**
     * First account of the first group as the server returns it; every seeded row uses it and its
     * first currency.
     */
    private AccountInfo wallet;

    @Before
    public void signedInWithSyncedData() throws Exception {
        // Leaves a saved token, which the next line reads back.
        signIn();
        String token = SharedPreferanceHelper.OAuthPrefs.readOAuth(app()).getAccess_token();
        wallet = NetworkManager.getBalanceList(token).getListGroupInfo().get(0).getListAccountInfo().get(0);
        // Dates are in seconds, as the transactions store them.
        long now = System.currentTimeMillis() / 1000;
        // Setting the first day of the month and then stepping back one day gives the last day of
        // the previous month, e.g. 15 March becomes 1 March, then the last day of February.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -1);
        // Categories are matched by name because their ids come from the server.
        for (Category category : NetworkManager.getCategoryList(token).getListCategory()) {
            switch (category.getFullName()) {
                case "Food":
                    saveOnServer(token, category, now, "Lunch", 250);
                    // Dinner is 40 but dated last month, so month views must leave it out.
                    saveOnServer(token, category, lastMonth.getTimeInMillis() / 1000, "Dinner", 40);
                    break;
                case "Transport":
                    saveOnServer(token, category, now, "Bus", 30);
                    break;
                case "Salary":
                    // December is only the salary's description.
                    saveOnServer(token, category, now, "December", 1500);
                    break;
            }
        }
        // The main screen is built only after all rows are on the server.
        controller = Robolectric.buildActivity(SlidingMainActivity.class).setup();
        main = controller.get();
        // Waits for the sync the main screen starts, so the local database holds the four rows.
        runStartedSync();
    }

    /**
     * Saves one row straight to the server under a random GUID, on the wallet's first currency.
     */
    private void saveOnServer(String token, Category category, long date, String description, double total) {
        NetworkManager.transactionSave(token, new Transaction(0, date, category.getId(), null, description, false,
                category.getType(), total, wallet.getId(), wallet.getListCurrencyInfo().get(0).getId(), 0, 0, 0,
                UUID.randomUUID().toString()));
    }

    // ------------------------------------------------------------------ tabs, drawer, options menu

    @Test
    public void tabClickSwitchesThePageAndTheNextStartOpensIt() {
        // The tab strip is the first child of the sliding tabs view.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(List.of("Accounts", "Expenses", "History"), visibleTexts(tabStrip));
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        // The third tab, History.
        tabStrip.getChildAt(2).performClick();
        layout();
        assertEquals(2, pager.getCurrentItem());
        // Pager item 2 is stored as page 3.
        assertEquals(3, SharedPreferanceHelper.getCurrentMainPage(app()));
        // the History page (the pager's pages are its children in order) lists the synced transactions
        assertTrue(texts(pager.getChildAt(2)).containsAll(List.of("Lunch", "Bus", "December")));

        // A new main screen reads the stored page and opens History again.
        SlidingMainActivity again = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void drawerAndOptionsMenuOpenTheirScreens() {
        // The four entries are accounts, plans, premium and preferences, in that order.
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals(4, drawer.getCount());
        // No row view is passed; the drawer's listener is expected to use only the position.
        drawer.performItemClick(null, 1, 1);
        // Lets the fragment swap commit before the content is checked.
        idle();
        assertTrue(content() instanceof PlanListFragment);
        drawer.performItemClick(null, 2, 2);
        idle();
        assertTrue(content() instanceof PremiumFragment);
        drawer.performItemClick(null, 0, 0);
        idle();
        assertTrue(content() instanceof AccountsAndExpensesFragment);
        // The preferences entry starts an activity instead of swapping a fragment.
        drawer.performItemClick(null, 3, 3);
        assertStarted(PreferencesActivity.class);

        shadowOf(main).clickMenuItem(R.id.action_add);
        assertStarted(AddTransactionActivity.class);
        shadowOf(main).clickMenuItem(R.id.menuSync);
        // Sync from the menu starts the background service rather than an activity.
        Intent sync = shadowOf(app()).getNextStartedService();
        assertEquals(SyncBackgroundService.class.getName(), sync.getComponent().getClassName());
        // log out: SettingsJobsTest
    }

    // ------------------------------------------------------------------ an account's transactions

    @Test
    public void accountTapShowsOnlyItsTransactions() throws Exception {
        // an expense on the user's other account, Card, made on the phone
        long card = DBAdapter.getInstance().getAllAccounts(false, false).get(1).getId();
        // A Coffee expense of 5 on the second account, created locally without a GUID.
        DBAdapter.getInstance().createTransaction(new Transaction(0, System.currentTimeMillis() / 1000, foodId(), "Food",
                "Coffee", false, EXPENSE, 5, card, currencyId(), 0, 0, 0, null), true);

        ExpandableListView accounts = main.findViewById(R.id.expand_list_view);
        View walletRow = rowWithText(accounts, "Wallet");
        // Taps the Wallet group row at its own list position.
        accounts.performItemClick(walletRow, accounts.getPositionForView(walletRow), 0);
        Intent intent = assertStarted(TransactionsActivity.class);
        // The account reaches TransactionsActivity through this extra.
        assertEquals(wallet.getId(), intent.getLongExtra("ACCOUNT_INFO_ID", 0));

        // The recorded intent is started by hand, since Robolectric only records it.
        List<String> shown = visibleTexts(start(intent).findViewById(R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("Lunch", "Bus", "December")));
        // Coffee is on the other account, so it must be missing.
        assertFalse(shown.contains("Coffee"));
    }

    // ------------------------------------------------------------------ a category's expenses of the month

    @Test
    public void longTapOnCategoryListsItsExpensesOfTheMonth() {
        // Switches to the Expenses tab, whose category list lives inside the pager.
        ViewPager pager = main.findViewById(R.id.viewpager);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        layout();
        ListView categories = pager.findViewById(R.id.listView);
        View food = rowWithText(categories, "Food");
        // A bar wider than 0 shows that Food's synced budget reached the row.
        assertTrue(((TextView) food.findViewById(R.id.budgetBar)).getWidth() > 0); // the budget the sync brought
        int position = categories.getPositionForView(food);
        // The long-click listener is called directly with the row and its position.
        categories.getOnItemLongClickListener().onItemLongClick(categories, food, position, position);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The open button of the dialog shown after the long tap.
        dialog.findViewById(R.id.open_btn).performClick();
        idle();
        Intent intent = assertStarted(ExpensesByMonthActivity.class);
        // The category id is read back as an int, matching foodId's cast.
        assertEquals(foodId(), intent.getIntExtra(ExpensesByMonthActivity.CATEGORY_ID, 0));
        assertEquals("Food", intent.getStringExtra(ExpensesByMonthActivity.CATEGORY_NAME));

        Activity expenses = start(intent);
        // Proves that Dinner was synced locally, so its absence below comes from the month filter.
        assertTrue(DBAdapter.getInstance().getAllTransactions(false).stream().anyMatch(t -> "Dinner".equals(t.getDescription())));
        List<String> shown = visibleTexts(expenses.findViewById(R.id.expenses_list_view));
        assertTrue(shown.toString(), shown.contains("Lunch"));
        assertFalse(shown.contains("Dinner")); // last month
        assertFalse(shown.contains("Bus")); // another category
        // The title starts with the category name and a comma; the rest is not checked.
        assertTrue(expenses.getActionBar().getTitle().toString().startsWith("Food, "));
    }

    @Test
    public void expenseContextMenuCopiesEditsAndDeletes() {
        // Opens the screen directly with the same two extras the main screen sends.
        Intent intent = new Intent(app(), ExpensesByMonthActivity.class)
                .putExtra(ExpensesByMonthActivity.CATEGORY_ID, foodId())
                .putExtra(ExpensesByMonthActivity.CATEGORY_NAME, "Food");
        FragmentActivity expenses = (FragmentActivity) start(intent);
        ListView list = expenses.findViewById(R.id.expenses_list_view);
        // Lunch is the only Food expense of this month, so it sits at position 0.
        Transaction lunch = (Transaction) list.getItemAtPosition(0);
        assertEquals("Lunch", lunch.getDescription());

        // Item 1 of the row's menu.
        contextAction(list, 0, 1); // copy: a new transaction (no GUID) with the same data
        Transaction copy = (Transaction) shadowOf(expenses).getNextStartedActivity().getSerializableExtra("TRANSACTION");
        // A copy has no GUID, so it is saved as a new transaction.
        assertNull(copy.getGUID());
        assertEquals(250, copy.getTotal(), 0);
        contextAction(list, 0, 0); // edit: the transaction itself
        Transaction edited = (Transaction) shadowOf(expenses).getNextStartedActivity().getSerializableExtra("TRANSACTION");
        // Editing keeps the GUID of the original.
        assertEquals(lunch.getGUID(), edited.getGUID());

        // The total balance before the delete, for the check below.
        double balance = DBAdapter.getInstance().getBalance();
        contextAction(list, 0, 2); // delete, after the confirmation
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        // Removing the 250 expense raises the total balance by 250.
        assertEquals(balance + 250, DBAdapter.getInstance().getBalance(), 0.001);
        // The deleted row is recorded by GUID.
        assertEquals(lunch.getGUID(), DBAdapter.getInstance().getDeletedTransactions().get(0).getGUID());
    }

    // ------------------------------------------------------------------ rate dialog, premium screen

    @Test
    public void rateDialogAfterFifteenNewTransactionsAsksAgainOnlyAfterLater() {
        // With the counter at 14, one more saved transaction makes 15.
        App.dataManager.setCountCreateRate(14); // as after 14 new transactions
        addExpense();
        // The rate dialog is checked on resume.
        controller.pause().resume();
        vote(DialogInterface.BUTTON_POSITIVE); // later

        App.dataManager.setCountCreateRate(15); // 15 more: after "later" the dialog comes again
        controller.pause().resume();
        // The negative button opens the store page instead of dismissing.
        vote(DialogInterface.BUTTON_NEGATIVE); // rate now: the store page
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.ua.velvabex", market.getDataString());

        // Even at 15 again, the dialog stays away after the user has rated.
        App.dataManager.setCountCreateRate(15);
        controller.pause().resume();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("vote-dialog"));
    }

    @Test
    public void premiumScreenAfterTwentyNewTransactionsUnlessPremiumLastsLong() {
        // With the counter at 19, one more saved transaction makes 20.
        App.dataManager.setCountCreate(19); // as after 19 new transactions
        addExpense();
        controller.pause().resume();
        idle();
        assertTrue(content() instanceof PremiumFragment);

        // a premium user sees it only when the premium ends within 15 days
        App.dataManager.setIsPremium(true);
        // One day in seconds, matching the stored expiry date.
        long day = 24 * 3600;
        // Premium ending 30 days from now is beyond the 15-day window.
        SharedPreferanceHelper.setPremiumExpiredDate(app(), System.currentTimeMillis() / 1000 + 30 * day);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // The counter is set to 20 again to trigger another check on resume.
        App.dataManager.setCountCreate(20);
        controller.pause().resume();
        idle();
        assertTrue(content() instanceof AccountsAndExpensesFragment);
        // Five days left is within the window, so the premium screen returns.
        SharedPreferanceHelper.setPremiumExpiredDate(app(), System.currentTimeMillis() / 1000 + 5 * day);
        App.dataManager.setCountCreate(20);
        controller.pause().resume();
        idle();
        assertTrue(content() instanceof PremiumFragment);
    }

    // ------------------------------------------------------------------ helpers

    private void addExpense() {
        // Goes through the real menu, screen and save button, so the counters move as in use.
        shadowOf(main).clickMenuItem(R.id.action_add);
        Activity add = start(assertStarted(AddTransactionActivity.class));
        ((EditText) add.findViewById(R.id.amount)).setText("3");
        add.findViewById(R.id.btn_save).performClick();
        idle();
        // Finishing shows that the save was accepted.
        assertTrue(add.isFinishing());
    }

    /**
     * Taps a button of the rate dialog found by its fragment tag, then lets the result run.
     */
    private void vote(int button) {
        InviteVoteDialog vote = (InviteVoteDialog) main.getSupportFragmentManager().findFragmentByTag("vote-dialog");
        assertNotNull(vote);
        ((AlertDialog) vote.getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * A tap on the row opens a list dialog, and its item at the given index is chosen.
     */
    private void contextAction(ListView list, int position, int item) {
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * The fragment the drawer put in the content frame.
     */
    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_drawer);
    }

    /**
     * Consumes the last started intent, so each call checks a new start.
     */
    private Intent assertStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Only the rows that are laid out now are searched.
     */
    private static View rowWithText(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The texts of the shown text views under root, also those scrolled out of sight (other pager pages). */
    private static List<String> texts(View root) {
        // Hidden views and empty texts are skipped.
        List<String> texts = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        } else if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The wallet's first currency, used here for the expense on the other account too.
     */
    private long currencyId() {
        return wallet.getListCurrencyInfo().get(0).getId();
    }

    /**
     * Looks up Food in the local non-archived expense categories, since its id was assigned by the
     * server.
     */
    private static int foodId() {
        for (Category category : DBAdapter.getInstance().getCategoriesByType(EXPENSE, false)) {
            if (category.getFullName().equals("Food")) {
                return (int) category.getId();
            }
        }
        throw new AssertionError("no Food");
    }
}
