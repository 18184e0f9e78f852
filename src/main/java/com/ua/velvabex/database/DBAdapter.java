package com.ua.velvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.BalanceList;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.model.budget.Budget;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.category.CategoryBalance;
import com.ua.velvabex.model.transaction.Transaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * The local database. Balances live in CurrencyInfo rows (per account and currency); a transaction made on the
 * phone moves them at once, the sync later replaces them with the server's figures.
 */
public class DBAdapter {

    private static final DBAdapter instance = new DBAdapter();

    private static final String NOT_DELETED = Transaction.KEY_IS_DELETE + " = 0";
    private static final String TRANSACTION_ORDER = Transaction.KEY_DATE_UNIX + " DESC, _id DESC";

    private SQLiteDatabase db;

    private DBAdapter() {
    }

    public static DBAdapter getInstance() {
        return instance;
    }

    /** Opens the database; called again (a new Application, e.g. in tests) it closes the one open before. */
    public void init(Context context) {
        if (db != null) db.close();
        db = new DatabaseHelper(context).getWritableDatabase();
    }

    private synchronized void inTransaction(Runnable work) {
        db.beginTransaction();
        try {
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static <T> ArrayList<T> read(Cursor cursor, Function<Cursor, T> creator) {
        ArrayList<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(creator.apply(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private <T> ArrayList<T> query(String table, String selection, String orderBy, Function<Cursor, T> creator,
                                   String... args) {
        return read(db.query(table, null, selection, args, null, null, orderBy), creator);
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** Start and end (exclusive) of the current month, unix seconds. */
    private static long[] currentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long from = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, 1);
        return new long[]{from, calendar.getTimeInMillis() / 1000};
    }

    /** Wipes every table (logout). */
    public void clear() {
        inTransaction(() -> {
            for (String table : new String[]{Category.TABLE_NAME, CategoryBalance.TABLE_NAME, GroupInfo.TABLE_NAME,
                    AccountInfo.TABLE_NAME, CurrencyInfo.TABLE_NAME, Transaction.TABLE_NAME, Budget.TABLE_NAME}) {
                db.delete(table, null, null);
            }
        });
    }

    public void clearBalance() {
        inTransaction(() -> {
            db.delete(GroupInfo.TABLE_NAME, null, null);
            db.delete(AccountInfo.TABLE_NAME, null, null);
            db.delete(CurrencyInfo.TABLE_NAME, null, null);
        });
    }

    /** Stores the server's groups, their accounts and the accounts' currencies. */
    public void saveBalance(BalanceList balanceList) {
        inTransaction(() -> {
            if (balanceList.getListGroupInfo() == null) return;
            for (GroupInfo group : balanceList.getListGroupInfo()) {
                db.insert(GroupInfo.TABLE_NAME, null, group.getContentValues());
                if (group.getListAccountInfo() == null) continue;
                for (AccountInfo account : group.getListAccountInfo()) {
                    account.setGroupInfoListId(group.getId());
                    db.insert(AccountInfo.TABLE_NAME, null, account.getContentValues());
                    if (account.getListCurrencyInfo() == null) continue;
                    for (CurrencyInfo currency : account.getListCurrencyInfo()) {
                        currency.setAccountInfoId(account.getId());
                        db.insert(CurrencyInfo.TABLE_NAME, null, currency.getContentValues());
                    }
                }
            }
        });
    }

    /** @param withHidden false: only groups that have accounts to show */
    public List<GroupInfo> getGroupInfoList(boolean withHidden) {
        return query(GroupInfo.TABLE_NAME, withHidden ? null : GroupInfo.KEY_HAS_SHOW_ACCOUNTS + " = 1", "_id",
                GroupInfo::new);
    }

    /** Groups that have accounts to show; ordered by name when orderByName, else as the server sent them. */
    public List<GroupInfo> getGroupInfoWitouthideList(boolean orderByName) {
        return query(GroupInfo.TABLE_NAME, GroupInfo.KEY_HAS_SHOW_ACCOUNTS + " = 1",
                orderByName ? GroupInfo.KEY_NAME : "_id", GroupInfo::new);
    }

    /** The group's accounts that are displayed (balance screen). */
    public List<AccountInfo> getAccountInfoList(GroupInfo groupInfo) {
        return query(AccountInfo.TABLE_NAME, AccountInfo.KEY_GROUP_INFO_LIST_ID + " = ? AND "
                + AccountInfo.KEY_DISPLAY + " = 1", "_id", AccountInfo::new, String.valueOf(groupInfo.getId()));
    }

    /** The group's accounts a transaction can be put on: displayed and with open currencies. */
    public List<AccountInfo> getAccountInfoListForCategory(GroupInfo groupInfo) {
        return query(AccountInfo.TABLE_NAME, AccountInfo.KEY_GROUP_INFO_LIST_ID + " = ? AND "
                        + AccountInfo.KEY_DISPLAY + " = 1 AND " + AccountInfo.KEY_HAS_OPEN_CURRENCIRES + " = 1", "_id",
                AccountInfo::new, String.valueOf(groupInfo.getId()));
    }

    public List<AccountInfo> getAllAccounts(boolean onlyDisplayed, boolean onlyIncludedInBalance) {
        String selection = "1";
        if (onlyDisplayed) selection += " AND " + AccountInfo.KEY_DISPLAY + " = 1";
        if (onlyIncludedInBalance) selection += " AND " + AccountInfo.KEY_INCLUDE_IN_BALANCE + " = 1";
        return query(AccountInfo.TABLE_NAME, selection, "_id", AccountInfo::new);
    }

    public AccountInfo getAccountBy(long accountId) {
        return first(query(AccountInfo.TABLE_NAME, AccountInfo.KEY_ID + " = ?", null, AccountInfo::new,
                String.valueOf(accountId)));
    }

    /** The account's displayed currencies. */
    public List<CurrencyInfo> getCurrencyInfoList(AccountInfo accountInfo) {
        return query(CurrencyInfo.TABLE_NAME, CurrencyInfo.KEY_ACCOUNT_INFO_ID + " = ? AND "
                + CurrencyInfo.KEY_DISPLAY + " = 1", "_id", CurrencyInfo::new, String.valueOf(accountInfo.getId()));
    }

    public CurrencyInfo getCurrencyBy(long accountId, long currencyId) {
        return first(query(CurrencyInfo.TABLE_NAME, CurrencyInfo.KEY_ACCOUNT_INFO_ID + " = ? AND "
                        + CurrencyInfo.KEY_ID + " = ?", null, CurrencyInfo::new, String.valueOf(accountId),
                String.valueOf(currencyId)));
    }

    private double sum(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static final String BALANCE_QUERY = "SELECT SUM(c." + CurrencyInfo.KEY_BALANCE + " * c."
            + CurrencyInfo.KEY_RATE + ") FROM " + CurrencyInfo.TABLE_NAME + " c JOIN " + AccountInfo.TABLE_NAME
            + " a ON c." + CurrencyInfo.KEY_ACCOUNT_INFO_ID + " = a." + AccountInfo.KEY_ID + " WHERE a."
            + AccountInfo.KEY_INCLUDE_IN_BALANCE + " = 1";

    /** Total of the accounts included in the balance, in the default currency (balance * rate). */
    public double getBalance() {
        return sum(BALANCE_QUERY);
    }

    /** As getBalance(), over the group's accounts. */
    public double getBalanceFor(GroupInfo groupInfo) {
        return sum(BALANCE_QUERY + " AND a." + AccountInfo.KEY_GROUP_INFO_LIST_ID + " = ?",
                String.valueOf(groupInfo.getId()));
    }

    private void changeBalance(long accountId, long currencyId, double sum) {
        db.execSQL("UPDATE " + CurrencyInfo.TABLE_NAME + " SET " + CurrencyInfo.KEY_BALANCE + " = "
                + CurrencyInfo.KEY_BALANCE + " + ? WHERE " + CurrencyInfo.KEY_ACCOUNT_INFO_ID + " = ? AND "
                + CurrencyInfo.KEY_ID + " = ?", new Object[]{sum, accountId, currencyId});
    }

    /**
     * Moves the balances as the transaction does (sign 1) or takes that back (sign -1): expense -, income +,
     * transfer - Total from its account currency and + TransTotal to the target's; an expense or income of the
     * current month also changes its category's month figure. Planned transactions move nothing.
     */
    private void applyEffect(Transaction t, int sign) {
        if (t.isPlan()) return;
        switch (t.getType()) {
            case Transaction.TransactionType.EXPENSE:
                changeBalance(t.getAccountId(), t.getCurrencyId(), -sign * t.getTotal());
                changeCategoryBalance(t, sign * t.getTotal());
                break;
            case Transaction.TransactionType.INCOME:
                changeBalance(t.getAccountId(), t.getCurrencyId(), sign * t.getTotal());
                changeCategoryBalance(t, sign * t.getTotal());
                break;
            case Transaction.TransactionType.TRANSFER:
                changeBalance(t.getAccountId(), t.getCurrencyId(), -sign * t.getTotal());
                changeBalance(t.getTransAccountId(), t.getTransCurrencyId(), sign * t.getTransTotal());
                break;
        }
    }

    private void changeCategoryBalance(Transaction t, double sum) {
        long[] month = currentMonth();
        long date = t.getDateUnix() / 1000;
        if (date < month[0] || date >= month[1]) return;
        double rate = getCurrencyBy(t.getAccountId(), t.getCurrencyId()).getRate(); // the figure is in the default currency
        db.execSQL("UPDATE " + CategoryBalance.TABLE_NAME + " SET " + CategoryBalance.KEY_TOTAL_FACT + " = "
                + CategoryBalance.KEY_TOTAL_FACT + " + ? WHERE " + Category.KEY_ID + " = ? AND " + Category.KEY_TYPE
                + " = ?", new Object[]{sum * rate, t.getCategoryId(), t.getType()});
    }

    private ArrayList<Transaction> getTransactions(String selection, String... args) {
        return query(Transaction.TABLE_NAME, selection, TRANSACTION_ORDER, Transaction::new, args);
    }

    private Transaction getTransactionByGuid(String guid, String selection) {
        return first(getTransactions(Transaction.KEY_GUID + " = ? AND " + selection, guid));
    }

    private static String byAccount(long accountId) {
        return " AND (" + Transaction.KEY_ACCOUNT_ID + " = " + accountId + " OR " + Transaction.KEY_TRANS_ACCOUNT_ID
                + " = " + accountId + ")";
    }

    /**
     * Stores a transaction. Made on the phone (isNew): it gets a GUID, is marked new and moves the balances at
     * once. From the server (not isNew): stored as it is, moving nothing (the server balance holds it).
     */
    public void createTransaction(Transaction transaction, boolean isNew) {
        inTransaction(() -> {
            if (isNew) {
                transaction.setGUID(UUID.randomUUID());
                transaction.setIsNew(true);
                applyEffect(transaction, 1);
            }
            ContentValues values = transaction.getContentValues();
            values.put(Transaction.KEY_IS_DELETE, false);
            values.put(Transaction.KEY_IS_EDITED, false);
            db.insert(Transaction.TABLE_NAME, null, values);
        });
    }

    /** Stores the transactions the sync pulled (not new, moving nothing). */
    public void createTransactions(List<Transaction> transactions) {
        inTransaction(() -> {
            if (transactions == null) return;
            for (Transaction transaction : transactions) {
                createTransaction(transaction, false);
            }
        });
    }

    /** Replaces the stored transaction of the same GUID: takes its effect back, applies the new one; a synced one is marked edited. */
    public void updateTransaction(Transaction transaction) {
        inTransaction(() -> {
            Transaction old = getTransactionByGuid(transaction.getGUID(), NOT_DELETED);
            if (old == null) return;
            applyEffect(old, -1);
            applyEffect(transaction, 1);
            ContentValues values = transaction.getContentValues();
            values.put(Transaction.KEY_IS_NEW, old.isNew());
            values.put(Transaction.KEY_IS_EDITED, !old.isNew());
            values.put(Transaction.KEY_IS_DELETE, false);
            db.update(Transaction.TABLE_NAME, values, Transaction.KEY_GUID + " = ?", new String[]{transaction.getGUID()});
        });
    }

    /** Deletes by the user: takes the effect back; a synced transaction is marked deleted (for the sync), a new one removed. */
    public void makeDeleted(Transaction transaction) {
        inTransaction(() -> {
            Transaction old = getTransactionByGuid(transaction.getGUID(), NOT_DELETED);
            if (old == null) return;
            applyEffect(old, -1);
            if (old.isNew()) {
                db.delete(Transaction.TABLE_NAME, Transaction.KEY_GUID + " = ?", new String[]{old.getGUID()});
            } else {
                ContentValues values = new ContentValues();
                values.put(Transaction.KEY_IS_DELETE, true);
                db.update(Transaction.TABLE_NAME, values, Transaction.KEY_GUID + " = ?", new String[]{old.getGUID()});
            }
        });
    }

    /** Removes the row; its effect is taken back unless it was already marked deleted (makeDeleted did that). */
    public void deleteTransaction(Transaction transaction) {
        inTransaction(() -> {
            Transaction old = getTransactionByGuid(transaction.getGUID(), NOT_DELETED);
            if (old != null) applyEffect(old, -1);
            db.delete(Transaction.TABLE_NAME, Transaction.KEY_GUID + " = ?", new String[]{transaction.getGUID()});
        });
    }

    /** Carries out a planned transaction: a real (not planned) copy of it dated now is created on the phone; the plan stays. */
    public void makeEndOperation(Transaction plan) {
        Transaction transaction = new Transaction(plan);
        transaction.setPlan(false);
        transaction.setDateUnix(Calendar.getInstance().getTime());
        createTransaction(transaction, true);
    }

    /** Ends a plan: it leaves the plan list (removed, or marked deleted for the sync when already synced). */
    public void makeEnd(Transaction plan) {
        makeDeleted(plan);
    }

    /** Clears the new/edited marks after the transaction was pushed to the server. */
    public void abortNewEditFlags(Transaction transaction) {
        ContentValues values = new ContentValues();
        values.put(Transaction.KEY_IS_NEW, false);
        values.put(Transaction.KEY_IS_EDITED, false);
        db.update(Transaction.TABLE_NAME, values, Transaction.KEY_GUID + " = ?", new String[]{transaction.getGUID()});
    }

    public void clearTransactions() {
        db.delete(Transaction.TABLE_NAME, null, null);
    }

    public List<Transaction> getNewTransactions() {
        return getTransactions(Transaction.KEY_IS_NEW + " = 1 AND " + NOT_DELETED);
    }

    public List<Transaction> getEditedTransactions() {
        return getTransactions(Transaction.KEY_IS_EDITED + " = 1 AND " + Transaction.KEY_IS_NEW + " = 0 AND " + NOT_DELETED);
    }

    public List<Transaction> getDeletedTransactions() {
        return getTransactions(Transaction.KEY_IS_DELETE + " = 1");
    }

    /** All transactions, planned ones too, newest first. */
    public List<Transaction> getAllTransactions(boolean withDeleted) {
        return getTransactions(withDeleted ? null : NOT_DELETED);
    }

    /** @param byAccount only the transactions from or to the account accountId */
    public List<Transaction> getAllTransactions(long accountId, boolean withDeleted, boolean byAccount) {
        return getTransactions((withDeleted ? "1" : NOT_DELETED) + (byAccount ? byAccount(accountId) : ""));
    }

    /** Planned transactions and those dated in the future; of the account accountId when it is > 0. */
    public List<Transaction> getAllPlanedTransactions(long accountId, boolean withDeleted) {
        return getTransactions((withDeleted ? "1" : NOT_DELETED) + " AND (" + Transaction.KEY_IS_PLAN + " = 1 OR "
                + Transaction.KEY_DATE_UNIX + " > " + System.currentTimeMillis() / 1000 + ")"
                + (accountId > 0 ? byAccount(accountId) : ""));
    }

    /** The newest carried-out transaction, or null. */
    public Transaction getRecentTransaction() {
        return first(getTransactions(NOT_DELETED + " AND " + Transaction.KEY_IS_PLAN + " = 0"));
    }

    /** The category's carried-out transactions of the current month. */
    public List<Transaction> getTransacrionByCategoryId(int categoryId) {
        long[] month = currentMonth();
        return getTransactions(NOT_DELETED + " AND " + Transaction.KEY_IS_PLAN + " = 0 AND "
                        + Transaction.KEY_CATEGORY_ID + " = ? AND " + Transaction.KEY_DATE_UNIX + " >= ? AND "
                        + Transaction.KEY_DATE_UNIX + " < ?", String.valueOf(categoryId), String.valueOf(month[0]),
                String.valueOf(month[1]));
    }

    /** The descriptions used so far (suggestions when typing one). */
    public Set<String> getAllDescriptions() {
        return new HashSet<>(read(db.rawQuery("SELECT DISTINCT " + Transaction.KEY_DESCRIPTION + " FROM "
                + Transaction.TABLE_NAME + " WHERE " + Transaction.KEY_DESCRIPTION + " <> ''", null), c -> c.getString(0)));
    }

    public void clearCategories() {
        db.delete(Category.TABLE_NAME, null, null);
    }

    public void saveCategories(List<Category> categories) {
        inTransaction(() -> {
            if (categories == null) return;
            for (Category category : categories) {
                db.insert(Category.TABLE_NAME, null, category.getContentValues());
            }
        });
    }

    /** Stores a category, replacing the one of the same id. */
    public void saveCategory(Category category) {
        inTransaction(() -> {
            db.delete(Category.TABLE_NAME, Category.KEY_ID + " = ?", new String[]{String.valueOf(category.getId())});
            db.insert(Category.TABLE_NAME, null, category.getContentValues());
        });
    }

    /** @param withArchive false leaves archived categories out */
    public List<Category> getCategoriesByType(int type, boolean withArchive) {
        return query(Category.TABLE_NAME, Category.KEY_TYPE + " = ?" + (withArchive ? "" : " AND "
                + Category.KEY_IS_ARHIVE + " = 0"), Category.KEY_FULL_NAME, Category::new, String.valueOf(type));
    }

    public Category getCategory(long categoryId, int type) {
        return first(query(Category.TABLE_NAME, Category.KEY_ID + " = ? AND " + Category.KEY_TYPE + " = ?", null,
                Category::new, String.valueOf(categoryId), String.valueOf(type)));
    }

    public void clearCategoryBalances() {
        db.delete(CategoryBalance.TABLE_NAME, null, null);
    }

    public void saveCategoryBalances(List<CategoryBalance> categoryBalances) {
        inTransaction(() -> {
            if (categoryBalances == null) return;
            for (CategoryBalance categoryBalance : categoryBalances) {
                db.insert(CategoryBalance.TABLE_NAME, null, categoryBalance.getContentValues());
            }
        });
    }

    /** Stores a category balance, replacing the one of the same category. */
    public void saveCategoryBalance(CategoryBalance categoryBalance) {
        inTransaction(() -> {
            db.delete(CategoryBalance.TABLE_NAME, Category.KEY_ID + " = ? AND " + Category.KEY_TYPE + " = ?",
                    new String[]{String.valueOf(categoryBalance.getId()), String.valueOf(categoryBalance.getType())});
            db.insert(CategoryBalance.TABLE_NAME, null, categoryBalance.getContentValues());
        });
    }

    /** Category balances with their budgets (Budget table, same category id and type). */
    private ArrayList<CategoryBalance> getCategoryBalances(String selection, String... args) {
        return read(db.rawQuery("SELECT cb.*, b." + Budget.KEY_BUDGET + " AS " + CategoryBalance.KEY_BUDGET
                + " FROM " + CategoryBalance.TABLE_NAME + " cb LEFT JOIN " + Budget.TABLE_NAME + " b ON b."
                + Budget.KEY_CATEGORY_ID + " = cb." + Category.KEY_ID + " AND b." + Budget.KEY_TYPE + " = cb."
                + Category.KEY_TYPE + " WHERE " + selection, args), CategoryBalance::new);
    }

    /** The month figures of the type's categories (archived ones only when they have a figure), with budgets. */
    public List<CategoryBalance> getCategoriesBalanceByType(int type) {
        return getCategoryBalances("cb." + Category.KEY_TYPE + " = ? AND (cb." + Category.KEY_IS_ARHIVE
                + " = 0 OR cb." + CategoryBalance.KEY_TOTAL_FACT + " <> 0)", String.valueOf(type));
    }

    /** The child categories (with their month figures) of the category parentId. */
    public List<Category> getCategoriesBalanceByParentId(int parentId) {
        return new ArrayList<Category>(getCategoryBalances("cb." + Category.KEY_PARENT_ID + " = ?",
                String.valueOf(parentId)));
    }

    /** The category with its month figure; a category without a stored figure comes with 0. Null if unknown. */
    public CategoryBalance getCategoryBalance(long categoryId, int type) {
        CategoryBalance categoryBalance = first(getCategoryBalances("cb." + Category.KEY_ID + " = ? AND cb."
                + Category.KEY_TYPE + " = ?", String.valueOf(categoryId), String.valueOf(type)));
        if (categoryBalance == null) {
            Category category = getCategory(categoryId, type);
            if (category != null) categoryBalance = new CategoryBalance(category, 0, 0);
        }
        return categoryBalance;
    }

    /** Total of the month over the type's categories. */
    public double getBalanceForCategoryType(int type) {
        return sum("SELECT SUM(" + CategoryBalance.KEY_TOTAL_FACT + ") FROM " + CategoryBalance.TABLE_NAME
                + " WHERE " + Category.KEY_TYPE + " = ?", String.valueOf(type));
    }

    /** A new month has started: the month figures start from 0. */
    public void zeroingCategoryBalances() {
        db.execSQL("UPDATE " + CategoryBalance.TABLE_NAME + " SET " + CategoryBalance.KEY_TOTAL_FACT + " = 0");
    }

    public void clearBudgets() {
        db.delete(Budget.TABLE_NAME, null, null);
    }

    public void saveBudgets(List<Budget> budgets) {
        inTransaction(() -> {
            if (budgets == null) return;
            for (Budget budget : budgets) {
                db.insert(Budget.TABLE_NAME, null, budget.getContentValues());
            }
        });
    }

    /** A new month has started: the budgets start from 0 until the next sync brings the new ones. */
    public void zeroingBudget() {
        db.execSQL("UPDATE " + Budget.TABLE_NAME + " SET " + Budget.KEY_BUDGET + " = 0");
    }
}
