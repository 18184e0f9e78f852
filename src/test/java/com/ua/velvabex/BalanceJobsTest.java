/*
 * Tests the balance page, the month's expenses page with its budget bars, planned transactions,
 * and ActualizeActivity's balance correction, all on the local accounts, currencies and categories
 * set up by LocalDataTestSupport. Each test starts SlidingMainActivity or ActualizeActivity under
 * Robolectric and drives it through its views and dialogs. It then checks the visible texts and
 * colours, and reads the balances and transactions stored in db. layout is called after each
 * action so that posted work and redraws have run before the checks.
 */
package com.ua.velvabex;

import static com.ua.velvabex.model.transaction.Transaction.TransactionType.EXPENSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ua.velvabex.activity.ActualizeActivity;
import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.adapter.PlanAdapter;
import com.ua.velvabex.adapter.TransactionAdapter;
import com.ua.velvabex.dialog.AreYouSureDialogFragment;
import com.ua.velvabex.fragment.BalanceFragment;
import com.ua.velvabex.fragment.CategoryListFragment;
import com.ua.velvabex.fragment.PlanListFragment;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.BalanceList;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The balance screen, the month's expenses by category with budgets, planned transactions, correcting a balance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BalanceJobsTest extends LocalDataTestSupport {

    @Test
    public void balanceScreenShowsTheTotalInTheDefaultCurrencyAndEachAccount() {
        // The expected list follows screen order: the header with the default currency and total,
        // then each account's name followed by its amount and currency pairs.
        SlidingMainActivity main = startMain();
        // 1000 USD + 500 EUR * 1.2 + 200 USD; Savings is left out of the total
        assertEquals(Arrays.asList("Balance", "USD", "1,800.00", "Cash", "1,000.00", "USD", "Bank", "500.00", "EUR",
                "200.00", "USD", "Savings", "300.00", "USD"), visibleTexts(page(main, BalanceFragment.class).getView()));
    }

    @Test
    public void expensesShowTheMonthByCategoryAgainstTheBudgets() {
        // Dated now in unix seconds, so this 80 expense falls in the current month.
        db.createTransactions(Arrays.asList(new Transaction(5, Calendar.getInstance().getTimeInMillis() / 1000, FOOD,
                "Food", "Dinner", false, EXPENSE, 80, CASH, USD, 0, 0, 0, "guid-5")));
        SlidingMainActivity main = startMain();
        // Switches the main screen to its Expenses tab and returns that page's view.
        View page = showPage(main, "Expenses", CategoryListFragment.class);

        // month_names is indexed by Calendar.MONTH, so the expected header follows whatever month
        // the test runs in; only the first seven texts are compared.
        String month = app().getResources().getStringArray(R.array.month_names)[Calendar.getInstance().get(Calendar.MONTH)];
        // Food 300 + its child Cafe 50; Transport 120 is over its budget of 100, Food under its 400
        assertEquals(Arrays.asList(month, "470", "USD", "Food", "350", "Transport", "120"), visibleTexts(page).subList(0, 7));
        ListView list = page.findViewById(R.id.listView);
        // The bar is grey for a category under its budget and red for one over it.
        assertEquals(app().getColor(R.color.palette_gray_light), budgetBarColor(list, "Food"));
        assertEquals(app().getColor(R.color.palette_red_light), budgetBarColor(list, "Transport"));
    }

    /**
     * Searches only the rows laid out right now, so the category must be on screen, or an
     * AssertionError is thrown.
     */
    private static int budgetBarColor(ListView list, String category) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, category) != null) {
                // Expects the bar's background to be a plain ColorDrawable; any other drawable
                // makes the cast fail.
                return ((ColorDrawable) row.findViewById(R.id.budgetBar).getBackground()).getColor();
            }
        }
        throw new AssertionError("no row " + category);
    }

    @Test
    public void carryingOutAPlanMovesTheBalanceAndEndingItRemovesIt() {
        // Dated tomorrow so the transaction is still in the future and stays a plan.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        db.createTransaction(new Transaction(0, tomorrow.getTimeInMillis() / 1000, TRANSPORT, "Transport", "Taxi", true,
                1, 30, CASH, USD, 0, 0, 0, null), true);
        assertEquals(1000, balance(CASH, USD), 0.001); // planned: nothing moves yet
        SlidingMainActivity main = startMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer position 1 opens the plan list, which the cast below expects to find in
        // content_drawer.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        layout();
        PlanListFragment plans = (PlanListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_drawer);
        ExpandableListView list = plans.getView().findViewById(android.R.id.list);

        // Rows are picked by their left text, built as in TransactionUtil. Carrying out the plan
        // books a real 30 expense, so Cash goes from 1000 to 970.
        contextMenu(list, "Cash → Transport", "Carry out now");
        assertEquals(970, balance(CASH, USD), 0.001);
        assertEquals(30, db.getRecentTransaction().getTotal(), 0.001);
        // The plan is still listed after being carried out.
        assertTrue(visibleTexts(list).contains("Taxi"));

        // Ending the plan removes it without moving the balance, so the list becomes empty while
        // Cash stays at 970.
        contextMenu(list, "Cash → Transport", "End the plan");
        assertEquals(970, balance(CASH, USD), 0.001);
        assertEquals(Arrays.asList(), visibleTexts(list));
    }

    /** TransactionAdapter and PlanAdapter: a row that showed a planned transaction, reused for one that is no plan, drops its fade. */
    @Test
    public void aRowReusedAfterAPlanIsNotFaded() {
        long now = System.currentTimeMillis() / 1000;
        // The first row is a plan and the second is not, both in group 0 of each adapter.
        List<Transaction> rows = Arrays.asList(new Transaction(0, now, FOOD, "Food", null, true, EXPENSE, 5, CASH, USD, 0, 0, 0, null),
                new Transaction(0, now, FOOD, "Food", null, false, EXPENSE, 7, CASH, USD, 0, 0, 0, null));
        for (BaseExpandableListAdapter adapter : Arrays.asList(new TransactionAdapter(app(), rows), new PlanAdapter(app(), rows))) {
            // With a null convertView the adapter builds a fresh row, and a planned row gets an
            // animation.
            View planRow = adapter.getChildView(0, 0, false, null, new FrameLayout(app()));
            assertNotNull(planRow.getAnimation());
            // Passing planRow as convertView imitates the list recycling a row.
            assertNull(adapter.getChildView(0, 1, false, planRow, new FrameLayout(app())).getAnimation());
        }
    }

    @Test
    public void actualizingTheBalanceCreatesTheCorrectingExpense() {
        // The setting is stored as a string, so the account id is written with String.valueOf.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(PreferencesActivity.KEY_DEFAULT_ACCOUNT, String.valueOf(CASH)).commit();
        ActualizeActivity activity = Robolectric.buildActivity(ActualizeActivity.class).setup().get();
        layout();
        // ActualizeActivity shows its input in a dialog, so the fields are found in that dialog's
        // window.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edit_new_balance)).setText("."); // on the way to a number
        ((EditText) dialog.findViewById(R.id.edit_new_balance)).setText("940");
        // Correcting 1000 down to 940 books an expense of 60, described with the entered figure
        // and the currency.
        dialog.findViewById(R.id.btn_ok).performClick();
        layout();

        assertEquals(940, balance(CASH, USD), 0.001);
        Transaction correction = db.getRecentTransaction();
        assertEquals(EXPENSE, correction.getType());
        assertEquals(60, correction.getTotal(), 0.001);
        assertEquals("Balance corrected to 940 USD", correction.getDescription());
        assertTrue(activity.isFinishing());
    }

    /** ActualizeActivity: the default account is looked for in every group; a missing one falls back to the first. */
    @Test
    public void balanceQuestionForAGoneDefaultAccountActualizesTheAccountItNames() {
        // An empty group plus a default account id that matches no account trigger the fallback,
        // so the question names Bank with its 500 EUR.
        db.saveBalance(new BalanceList(null, USD, "USD", Arrays.asList(new GroupInfo(2, "Closed", false, true,
                Arrays.<AccountInfo>asList())))); // the last group has no accounts
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(PreferencesActivity.KEY_DEFAULT_ACCOUNT, "999").commit(); // deleted since
        // The isDisplayAreYouSure extra makes the activity ask before it shows the input.
        ActualizeActivity question = Robolectric.buildActivity(ActualizeActivity.class, new Intent(app(),
                ActualizeActivity.class).putExtra(ActualizeActivity.isDisplayAreYouSure, true)).setup().get();
        layout();
        assertEquals("Do you have 500 EUR on the account \"Bank\"?", visibleTexts(latestDialog()).get(0));
        latestDialog().findViewById(R.id.btn_close).performClick(); // "No"
        layout();
        // After "No" the input opens for the same account, and 450 is saved on Bank in EUR.
        actualizeTo("450");
        assertEquals(450, balance(BANK, EUR), 0.001);
        assertTrue(question.isFinishing());

        // Without the extra the input opens at once; it still picks Bank, and Cash stays at 1000.
        Robolectric.buildActivity(ActualizeActivity.class).setup();
        layout();
        actualizeTo("400");
        assertEquals(400, balance(BANK, EUR), 0.001);
        assertEquals(1000, balance(CASH, USD), 0.001);
    }

    /** AreYouSureDialogFragment: the answer given after a rotation reaches the recreated actualize dialog. */
    @Test
    public void closingTheActualizeDialogAfterARotationClosesTheScreen() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<ActualizeActivity> screen = Robolectric.buildActivity(ActualizeActivity.class).setup();
        layout();
        ((EditText) latestDialog().findViewById(R.id.edit_new_balance)).setText("940");
        latestDialog().findViewById(R.id.btn_close).performClick(); // unsaved: asks first
        layout();
        // Recreating imitates a rotation; the fragment manager restores the open confirmation
        // dialog.
        screen.recreate();
        layout();
        // Finds the restored confirmation among the fragments and presses its OK button.
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AreYouSureDialogFragment) {
                ((DialogFragment) fragment).getDialog().findViewById(R.id.btn_ok).performClick();
            }
        }
        layout();
        // The screen finishes and the typed 940 is dropped, so Cash keeps 1000.
        assertTrue(screen.get().isFinishing());
        assertEquals(1000, balance(CASH, USD), 0.001);
    }

    /**
     * Returns the window of the dialog shown last, whichever code opened it.
     */
    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Types the new balance, confirms it, and lays out so the save has run before the caller
     * checks it.
     */
    private static void actualizeTo(String balance) {
        ((EditText) latestDialog().findViewById(R.id.edit_new_balance)).setText(balance);
        latestDialog().findViewById(R.id.btn_ok).performClick();
        layout();
    }

    /** CategoryListFragment: the first view in a new month shows the month started from zero. */
    @Test
    public void expensesOfANewMonthStartFromZero() {
        // (month + 11) % 12 is the previous month; for month 0 it gives 11. The stored month then
        // differs from the current one, so the page starts the month from zero.
        SharedPreferanceHelper.setCurrentCategoryBalanceMonth(app(), (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12);
        View page = showPage(startMain(), "Expenses", CategoryListFragment.class);
        assertEquals("0", ((TextView) page.findViewById(R.id.balance)).getText().toString());
    }
}
