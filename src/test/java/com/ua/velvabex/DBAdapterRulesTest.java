/*
 * Checks rules of DBAdapter on the seeded local data. The month figure of a category counts only
 * transactions dated this month and converts other currencies at their rate into the default
 * currency. An account balance drops for any expense, whatever its date. Category listings drop
 * archived categories that have no figure, and the two zeroing calls clear the figures and the
 * budgets.
 */
package com.ua.velvabex;

import static com.ua.velvabex.model.transaction.Transaction.TransactionType.EXPENSE;
import static org.junit.Assert.assertEquals;

import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.category.CategoryBalance;
import com.ua.velvabex.model.transaction.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules of the local database the screens and the sync rest on (over the data of LocalDataTestSupport). */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterRulesTest extends LocalDataTestSupport {

    @Test
    public void monthFigureLeavesOutLastMonthAndCountsOtherCurrenciesAtTheirRate() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // An expense of 7 from Cash in USD, dated one month back, saved as made on the phone.
        db.createTransaction(new Transaction(0, lastMonth.getTimeInMillis() / 1000, FOOD, "Food", null, false, EXPENSE, 7, CASH,
                USD, 0, 0, 0, null), true);
        // The balance falls from 1000 to 993 although the expense is old, while the Food figure
        // stays at its seeded 300.
        assertEquals(1000 - 7, balance(CASH, USD), 0.001);
        assertEquals(300, db.getCategoryBalance(FOOD, EXPENSE).getTotalFact(), 0.001);

        db.createTransaction(new Transaction(0, System.currentTimeMillis() / 1000, FOOD, "Food", null, false, EXPENSE, 30, BANK,
                EUR, 0, 0, 0, null), true);
        // 30 EUR at rate 1.2 adds 36, so Food reads 300 + 36 = 336.
        assertEquals(300 + 30 * 1.2, db.getCategoryBalance(FOOD, EXPENSE).getTotalFact(), 0.001); // in the default currency
    }

    @Test
    public void categoryFiguresLeaveOutIdleArchivedCategoriesAndStartFromZeroInANewMonth() {
        Category old = new Category(14, EXPENSE, "Old", true, false, 0);
        Category older = new Category(15, EXPENSE, "Older", true, false, 0);
        db.saveCategories(Arrays.asList(old, older));
        // Old gets a figure of 5 and Older a figure of 0, with the figure in the second argument
        // as in the seed.
        db.saveCategoryBalances(Arrays.asList(new CategoryBalance(old, 5, 0), new CategoryBalance(older, 0, 0)));

        List<String> names = new ArrayList<>();
        for (CategoryBalance c : db.getCategoriesBalanceByType(EXPENSE)) names.add(c.getFullName() + " " + c.getBudgetTotal());
        Collections.sort(names);
        // Older is left out as archived with a zero figure, Old stays for its 5, and Cafe shows 0
        // for lack of a budget row; the sort keeps the check independent of query order.
        assertEquals(Arrays.asList("Cafe 0.0", "Food 400.0", "Old 0.0", "Transport 100.0"), names);
        // The three are Food, Transport and Cafe.
        assertEquals(3, db.getCategoriesByType(EXPENSE, false).size()); // archived ones are not offered for new transactions

        db.zeroingCategoryBalances();
        db.zeroingBudget();
        assertEquals(0, db.getBalanceForCategoryType(1), 0);
        assertEquals(0, db.getCategoryBalance(FOOD, EXPENSE).getBudgetTotal(), 0);
    }
}
