package com.ua.velvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    private static final long NOW = System.currentTimeMillis() / 1000;

    private static Transaction expense(String guid, boolean plan, double total) {
        return new Transaction(9, NOW, FOOD, "Food", null, plan, 1, total, CASH, USD, 0, 0, 0, guid);
    }

    private double food() {
        return db.getCategoryBalance(FOOD, 1).getTotalFact();
    }

    private static List<String> guids(List<Transaction> transactions) {
        List<String> guids = new ArrayList<>();
        for (Transaction t : transactions) guids.add(t.getGUID());
        return guids;
    }

    @Test
    public void syncedTransactionEditedThenDeletedMovesByTheDifferenceAndIsMarkedForTheSync() {
        db.createTransactions(Arrays.asList(expense("s1", false, 30))); // from the server: its balance holds it already
        assertEquals(1000, balance(CASH, USD), 0.001);
        assertEquals(300, food(), 0.001);

        db.updateTransaction(expense("s1", false, 50));
        assertEquals(980, balance(CASH, USD), 0.001);
        assertEquals(320, food(), 0.001);
        assertEquals(Arrays.asList("s1"), guids(db.getEditedTransactions()));
        assertTrue(db.getNewTransactions().isEmpty());

        db.makeDeleted(expense("s1", false, 50));
        assertEquals(1030, balance(CASH, USD), 0.001);
        assertEquals(270, food(), 0.001);
        assertEquals(Arrays.asList("s1"), guids(db.getDeletedTransactions()));
        assertTrue(db.getEditedTransactions().isEmpty());
        assertTrue(db.getAllTransactions(false).isEmpty());
        assertTrue(db.getAllTransactions(CASH, false, true).isEmpty());
        assertNull(db.getRecentTransaction());

        db.deleteTransaction(db.getDeletedTransactions().get(0)); // the sync pushed the deletion
        assertTrue(db.getAllTransactions(true).isEmpty());
        assertEquals(1030, balance(CASH, USD), 0.001);
    }

    @Test
    public void phoneTransactionStaysNewWhenEditedAndIsRemovedWhenDeleted() {
        Transaction t = expense(null, false, 30);
        db.createTransaction(t, true);
        assertNotNull(t.getGUID());
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        db.createTransaction(new Transaction(0, lastMonth.getTimeInMillis() / 1000, FOOD, "Food", null, false, 1, 7, CASH,
                USD, 0, 0, 0, null), true);
        assertEquals(1000 - 30 - 7, balance(CASH, USD), 0.001);
        assertEquals(300 + 30, food(), 0.001); // last month's expense is not in this month's figure

        Transaction edited = new Transaction(t);
        edited.setTotal(10);
        edited.setAccountId(BANK);
        db.updateTransaction(edited);
        assertEquals(1000 - 7, balance(CASH, USD), 0.001);
        assertEquals(200 - 10, balance(BANK, USD), 0.001);
        assertEquals(300 + 10, food(), 0.001);
        assertTrue(db.getEditedTransactions().isEmpty());
        assertEquals(2, db.getNewTransactions().size());

        db.makeDeleted(edited);
        assertEquals(200, balance(BANK, USD), 0.001);
        assertEquals(300, food(), 0.001);
        assertTrue(db.getDeletedTransactions().isEmpty()); // never reached the server: nothing to tell it
        assertEquals(1, db.getAllTransactions(true).size());
    }

    @Test
    public void syncedPlanMovesNothingWhenEditedOrEnded() {
        db.createTransactions(Arrays.asList(expense("p1", true, 30)));
        db.updateTransaction(expense("p1", true, 45));
        assertEquals(1000, balance(CASH, USD), 0.001);
        assertEquals(300, food(), 0.001);
        assertEquals(45, db.getAllPlanedTransactions(CASH, false).get(0).getTotal(), 0.001);
        assertNull(db.getRecentTransaction());

        db.makeEnd(db.getAllPlanedTransactions(0, false).get(0));
        assertEquals(1000, balance(CASH, USD), 0.001);
        assertTrue(db.getAllPlanedTransactions(0, false).isEmpty());
        assertEquals(Arrays.asList("p1"), guids(db.getDeletedTransactions()));
    }

    @Test
    public void categoryFiguresLeaveOutIdleArchivedCategoriesAndStartFromZeroInANewMonth() {
        Category old = new Category(14, 1, "Old", true, false, 0);
        Category older = new Category(15, 1, "Older", true, false, 0);
        db.saveCategories(Arrays.asList(old, older));
        db.saveCategoryBalances(Arrays.asList(new CategoryBalance(old, 5, 0), new CategoryBalance(older, 0, 0)));

        List<String> names = new ArrayList<>();
        for (CategoryBalance c : db.getCategoriesBalanceByType(1)) names.add(c.getFullName() + " " + c.getBudgetTotal());
        Collections.sort(names);
        assertEquals(Arrays.asList("Cafe 0.0", "Food 400.0", "Old 0.0", "Transport 100.0"), names);
        assertEquals(3, db.getCategoriesByType(1, false).size()); // archived ones are not offered for new transactions

        db.zeroingCategoryBalances();
        db.zeroingBudget();
        assertEquals(0, db.getBalanceForCategoryType(1), 0);
        assertEquals(0, db.getCategoryBalance(FOOD, 1).getBudgetTotal(), 0);
    }
}
