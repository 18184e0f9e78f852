package com.ua.velvabex;

import static com.ua.velvabex.model.transaction.Transaction.TransactionType.EXPENSE;
import static com.ua.velvabex.model.transaction.Transaction.TransactionType.INCOME;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.fragment.AccountsAndExpensesFragment;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.BalanceList;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.model.budget.Budget;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.category.CategoryBalance;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The local data its subclasses' tests work on, stored as the sync stores the server's answers: one group with
 * Cash (USD 1000), Bank (EUR 500 at rate 1.2 and USD 200) and Savings (USD 300, not in the balance); expense
 * categories Food (with its child Cafe) and Transport, income Salary; this month's figures Food 300, Cafe 50,
 * Transport 120 and the budgets Food 400, Transport 100. Plus the ways to the screens and their menus.
 */
public abstract class LocalDataTestSupport extends VelvaBexTestSupport {
    /**
     * These are the ids the seeded rows are stored under; subclasses use them to look up balances
     * and categories in their checks.
     */
    protected static final long CASH = 101, BANK = 102, SAVINGS = 103, USD = 1, EUR = 2;
    protected static final long FOOD = 11, TRANSPORT = 12, CAFE = 13, SALARY = 31;

    protected final DBAdapter db = DBAdapter.getInstance();

    /**
     * The host as on a phone: spinners tell their listener of a selection at the next layout, when every spinner
     * of the screen has its items (not at once inside setSelection, Robolectric's default); the framework's clock
     * (DateUtils.isToday) shows the same day as the app's.
     */
    @Before
    public void platformLikeHost() {
        // This is set before any screen is built, since the spinners are created with the
        // activity.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Sets Android's clock to the JVM's current time, so DateUtils.isToday and Calendar agree
        // on which day it is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void defaultHost() {
        // Cleared so that later test classes get Robolectric's default spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void seedLocalData() {
        // Savings is stored with inBalance false, so its 300 stays out of the balance. Bank holds
        // two currencies: EUR 500 at rate 1.2 and USD 200.
        db.saveBalance(new BalanceList(null, USD, "USD", Arrays.asList(new GroupInfo(1, "Mine", true, true, Arrays.asList(
                account(CASH, "Cash", true, new CurrencyInfo(USD, "USD", 1, 1000, true)),
                account(BANK, "Bank", true, new CurrencyInfo(EUR, "EUR", 1.2, 500, true), new CurrencyInfo(USD, "USD", 1, 200, true)),
                account(SAVINGS, "Savings", false, new CurrencyInfo(USD, "USD", 1, 300, true)))))));
        // With USD as the default, EUR amounts are counted at 1.2, so Bank's 500 EUR counts as
        // 600.
        SharedPreferanceHelper.saveDefaultCurrency(app(), USD, "USD");
        Category food = new Category(FOOD, EXPENSE, "Food", false, false, 0);
        Category transport = new Category(TRANSPORT, EXPENSE, "Transport", false, false, 0);
        // The last argument is the parent's id, which makes Cafe Food's child. The other
        // categories pass 0 as top-level ones.
        Category cafe = new Category(CAFE, EXPENSE, "Cafe", false, false, FOOD);
        Category salary = new Category(SALARY, INCOME, "Salary", false, false, 0);
        db.saveCategories(Arrays.asList(food, transport, cafe, salary));
        // The second argument is the month's figure, e.g. 300 for Food. Salary starts at 0.
        db.saveCategoryBalances(Arrays.asList(new CategoryBalance(food, 300, 0), new CategoryBalance(transport, 120, 0),
                new CategoryBalance(cafe, 50, 0), new CategoryBalance(salary, 0, 0)));
        // Cafe and Salary get no budget.
        db.saveBudgets(Arrays.asList(new Budget(FOOD, 400, EXPENSE), new Budget(TRANSPORT, 100, EXPENSE)));
        // Calendar.MONTH is 0-based. Storing today's month marks the seeded figures as this
        // month's.
        SharedPreferanceHelper.setCurrentCategoryBalanceMonth(app(), Calendar.getInstance().get(Calendar.MONTH));
    }

    private static AccountInfo account(long id, String name, boolean inBalance, CurrencyInfo... currencies) {
        // Accounts differ only in id, name, inBalance and currencies; every other flag is the same
        // for all of them.
        return new AccountInfo(id, name, false, true, inBalance, true, true, Arrays.asList(currencies));
    }

    protected double balance(long account, long currency) {
        // Right after the seed, balance(BANK, EUR) is 500 and balance(BANK, USD) is 200.
        return db.getCurrencyBy(account, currency).getBalance();
    }

    /** The main screen as reached after login, laid out. */
    protected static SlidingMainActivity startMain() {
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        layout();
        return main;
    }

    /** The page (BalanceFragment, CategoryListFragment, TransactionListFragment) of the main screen. */
    protected static <T extends Fragment> T page(FragmentActivity main, Class<T> type) {
        // The pages are child fragments of AccountsAndExpensesFragment, which is found by its
        // class name as tag. If that fragment is not added, pages is null and the loop throws a
        // NullPointerException.
        Fragment pages = main.getSupportFragmentManager().findFragmentByTag(AccountsAndExpensesFragment.class.getName());
        for (Fragment fragment : pages.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the tab of the main screen with the given title and returns the page's view. */
    protected static View showPage(FragmentActivity main, String tab, Class<? extends Fragment> type) {
        click(main.findViewById(R.id.sliding_tabs), tab);
        // the pager scrolls to the page as it is drawn
        View root = main.getWindow().getDecorView();
        // The bitmap takes the window's size. createBitmap throws if the window has a width or
        // height of 0.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        layout();
        return page(main, type).getView();
    }

    /** Clicks the view under root that shows the text. */
    protected static void click(View root, String text) {
        // The first match in depth-first order wins, so a text shown twice only ever reaches its
        // first view.
        View view = find(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
        layout();
    }

    protected static View find(View view, String text) {
        // Only a whole, exact text matches. The method returns null when nothing under view shows
        // it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the activity the given one asked for last (Robolectric only records it). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call starts a different
        // recorded activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        T activity = (T) start(intent);
        layout();
        return activity;
    }

    /** Taps the account field of the transaction screen and picks the account with the given name in the list it opens. */
    protected static void pickAccount(Activity add, int field, String name) {
        add.findViewById(field).performClick();
        // The intent is peeked before startNext consumes it. receiveResult needs this same intent
        // to route the picker's result back.
        Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity picker = startNext(add);
        click(picker.findViewById(android.R.id.content), name);
        // Hands the picker's result code and data to add, as onActivityResult would receive them.
        shadowOf(add).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        layout();
    }

    /** Types the amount into the field of the transaction screen and taps Save. */
    protected static void save(Activity add, int field, String amount) {
        ((EditText) add.findViewById(field)).setText(amount);
        add.findViewById(R.id.btn_save).performClick();
        layout();
    }

    /** Long-presses the row of the list that shows rowText and chooses the item with the given title in the context menu it opens. */
    protected static void contextMenu(ExpandableListView list, String rowText, String item) {
        // Only the rows currently laid out are children of the list, so a row scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), rowText) != null) {
                list.getChildAt(i).performLongClick();
                chooseInDialog(item);
                return;
            }
        }
        throw new AssertionError("no row " + rowText);
    }

    /** Chooses the item with the given text in the list of the dialog shown last. */
    protected static void chooseInDialog(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their string form.
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                // Child i stands for position i only while the list is scrolled to its top.
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                layout();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }
}
