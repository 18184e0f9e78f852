/*
 * Pushes local transaction changes to the server, then replaces local tables with server data,
 * reporting each stage through local broadcasts. onStart turns intent actions into messages for a
 * SyncHandler on its own HandlerThread, so network and database work runs one message at a time
 * off the main thread. fullSync uploads new, then edited, then deleted transactions one by one. It
 * then calls fetchFromServer, which pulls balances, categories, this month's expense category
 * balances, budgets, a transaction list and premium info. Cancellation is a queued CANCEL_SYNC
 * message checked between items. Errors and cancels call quit, which clears queued sync messages
 * and stops the service unless a category add is still waiting.
 */
package com.ua.velvabex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.BalanceList;
import com.ua.velvabex.model.budget.BudgetList;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.category.CategoryBalance;
import com.ua.velvabex.model.category.CategoryBalanceList;
import com.ua.velvabex.model.category.CategoryList;
import com.ua.velvabex.model.category.CategoryResponse;
import com.ua.velvabex.model.error.Error;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.model.transaction.TransactionList;
import com.ua.velvabex.model.user.PremiumInfo;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SyncBackgroundService extends Service {

    public static final String ACTION_SYNC = "ACTION_SYNC";
    public static final String ACTION_CANCEL_SYNC = "ACTION_CANCEL_SYNC";
    public static final String ACTION_ADD_CATEGORY = "ACTION_ADD_CATEGORY";

    /**
     * EXTRA_COUNT and EXTRA_POSITION ride on PROGRESS status broadcasts, EXTRA_ERROR on ERROR, and
     * EXTRA_FETCH_FROM_SERVER_ACTION on FETCH_FROM_SERVER_PROGRESS.
     */
    public static final String EXTRA_COUNT = "SYNC_ITEM_COUNT";
    public static final String EXTRA_POSITION = "SYNC_POSITION";
    public static final String EXTRA_ERROR = "EXTRA_ERROR";
    public static final String EXTRA_FETCH_FROM_SERVER_ACTION = "SYNC_FETCH_FROM_SERVER_ACTION";

    private static final String TAG = "SyncBackgroundService";
    private SyncHandler mServiceHandler;
    private Looper mServiceLooper;

    @Override
    public void onCreate() {
        super.onCreate();
        // All sync messages run on this background looper, one at a time; onDestroy quits it.
        HandlerThread thread = new HandlerThread("SyncBackgroundService[HandlerTread]");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new SyncHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(ACTION_SYNC)) {
                // isSyncing is set when fullSync starts and cleared by quit, so an ACTION_SYNC
                // arriving during a sync is dropped, not queued behind it.
                if (!mServiceHandler.isSyncing) {
                    mServiceHandler.sendEmptyMessage(SyncHandler.START_SYNC);
                }
            } else if (action.equals(ACTION_CANCEL_SYNC)) {
                // CANCEL_SYNC has no case in handleMessage; it works by waiting in the queue while
                // fullSync runs on the looper, where isCanceled finds it with hasMessages.
                mServiceHandler.sendEmptyMessage(SyncHandler.CANCEL_SYNC);
            } else if (action.equals(ACTION_ADD_CATEGORY)) {
                // The category travels as msg.obj; a missing extra gives null, and addCategory
                // then only calls quit.
                mServiceHandler.obtainMessage(SyncHandler.ADD_CATEGORY_SYNC, intent.getParcelableExtra("CATEGORY")).sendToTarget();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        onStart(intent, startId);
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service to redo an interrupted sync.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread and drops any messages still queued.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class SyncHandler extends Handler {

        public static final int START_SYNC = 1;
        public static final int CANCEL_SYNC = 2;
        public static final int ADD_CATEGORY_SYNC = 3;
        private final Context mContext;
        /**
         * Read once when the handler is built in onCreate, so a token saved later is seen only by
         * a new service instance.
         */
        private final String mToken;
        private final LocalBroadcastManager mBroadcastManager;
        public volatile boolean isSyncing = false;
        public volatile @Nullable
        Category newCategory = null;

        private SyncHandler(Looper looper) {
            super(looper);
            mContext = getApplicationContext();
            Auth auth = SharedPreferanceHelper.OAuthPrefs.readOAuth(mContext);
            // No stored auth gives an empty token, which handleMessage rejects.
            mToken = auth != null ? auth.getAccess_token() : "";
            mBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked for every message: with no token the service logs BAD_TOKEN, reports an
            // error and quits without touching the network.
            if (TextUtils.isEmpty(mToken)) {
                Utils.sendEventLog("BAD_TOKEN");
                sendError("Bad token");
                quit();
                return;
            }
            switch (msg.what) {
                case START_SYNC:
                    fullSync();
                    break;
                case ADD_CATEGORY_SYNC:
                    newCategory = (Category) msg.obj;
                    addCategory();
                    break;
            }
        }

        private void addCategory() {
            //TODO: is there internet connection?
            if (newCategory != null) {
                showProgress("SyncStatus.ADD_CATEGORY"); //TODO: show specific progress;
                CategoryResponse response = NetworkManager.categorySave(mToken, newCategory);
                // A null response skips saving without an error broadcast; an error response is
                // reported by errorOccurred, which also calls quit. On success the returned
                // category is stored along with a category balance that starts at zero.
                if (response != null && !errorOccurred(response.getError())) { //TODO TEST if offline!!!
                    DBAdapter db = DBAdapter.getInstance();
                    db.saveCategory(response.getCategory());
                    db.saveCategoryBalance(new CategoryBalance(response.getCategory(), 0, 0));
                }
                //TODO Show offline
                showProgress("SyncStatus.STOP"); //TODO: it is correct?
            }
            // Reached on every path, so the service stops after the add unless another category
            // message is queued.
            quit();
        }

        private void fullSync() { //TODO notify ui We are in sync mode.
            // Every early return below goes through cancel or errorOccurred, both of which call
            // quit and clear this flag.
            isSyncing = true;
            showProgress("SyncStatus.START"); //TODO: show specific progress;
            List<Transaction> newTransactionList = DBAdapter.getInstance().getNewTransactions();
            List<Transaction> editedTransactionList = DBAdapter.getInstance().getEditedTransactions();
            List<Transaction> deletedTransactionList = DBAdapter.getInstance().getDeletedTransactions();

            // Position counts across all three lists: with 2 new, 1 edited and 3 deleted, count is
            // 6 and positions run 1–2, then 3, then 4–6.
            int itemCount = newTransactionList.size() + editedTransactionList.size() + deletedTransactionList.size();
            int position = 0;
            if (itemCount > 0) {
                if (newTransactionList.size() > 0) {
                    for (Transaction t : newTransactionList) {
                        if (isCanceled()) { //TODO: check by one variable
                            cancel();
                            return;
                        }
                        position++;
                        showProgressSyncTransaction(itemCount, position);
                        Error error = syncTransaction(t);
                        // errorOccurred has already broadcast the error and quit. Flags are
                        // cleared only after a successful save, so the failed item and the rest
                        // stay pending for the next sync.
                        if (errorOccurred(error)) {
                            return;
                        } else {
                            DBAdapter.getInstance().abortNewEditFlags(t);
                        }
                    }
                }
                if (editedTransactionList.size() > 0) {
                    for (Transaction t : editedTransactionList) {
                        if (isCanceled()) {
                            cancel();
                            return;
                        }
                        position++;
                        showProgressSyncTransaction(itemCount, position);
                        Error error = syncTransaction(t);
                        if (errorOccurred(error)) {
                            return;
                        } else {
                            DBAdapter.getInstance().abortNewEditFlags(t);
                        }
                    }
                }
                if (deletedTransactionList.size() > 0) {
                    for (Transaction t : deletedTransactionList) {
                        if (isCanceled()) {
                            cancel();
                            return;
                        }
                        position++;
                        showProgressSyncTransaction(itemCount, position);
                        // Deleted items are sent by GUID, and the local row is removed only after
                        // the server reports no error.
                        Error error = syncDeletedTransaction(t.getGUID());
                        if (errorOccurred(error)) {
                            return;
                        } else {
                            DBAdapter.getInstance().deleteTransaction(t);
                        }
                    }
                }
            }
            showProgress("SyncStatus.FETCH_FROM_SERVER"); //TODO: show specific progress;
            // Runs even when nothing was uploaded, pulling server state into the local tables.
            fetchFromServer();
            //TODO: ok (если тут синкать?) но лучше надо получать полностью базу с сервера и через счетчик при
            //обновлении клиенту проверять были ли изменения на сервере, тогда можно скрывать приложение/пока не подтвердится что все синк и пуллить?

            if (isSyncing) {
                // isSyncing is still true only when fetchFromServer neither cancelled nor failed,
                // since both paths call quit; only then are the sync count and last sync time
                // updated.
                SharedPreferanceHelper.increaseSyncCount(mContext);
                SharedPreferanceHelper.setLastSyncDate(mContext, System.currentTimeMillis());
                showProgress("SyncStatus.STOP"); //TODO: show specific progress;
                quit();
            }
        }

        /**
         * Sync one transaction at a time
         */
        private Error syncTransaction(Transaction t) { //TODO:  if we have more than 1 transaction currency pair???
            // One request per transaction; errorOccurred treats a null result as no network.
            return NetworkManager.transactionSave(mToken, t);
        }

        private Error syncDeletedTransaction(String guid) {
            return NetworkManager.transactionDelete(mToken, guid);
        }

        /**
         * Null means the network call failed and yields the network-unavailable string; a code
         * above 0 carries the server's message; any other error object counts as success. Both
         * failure cases broadcast the error, quit, and log SYNCHRONIZATION_FAILURE with the
         * message.
         */
        public boolean errorOccurred(Error error) {
            String message = "";
            boolean hasError = false;
            if (error != null && error.getCode() > 0) {
                hasError = true;
                message = error.getMessage();
                sendError(message);
                quit();
            } else if (error == null) {
                hasError = true;
                message = mContext.getString(R.string.error_network_not_available);
                sendError(message);
                quit();
            }
            if (hasError) {
                Utils.sendEventLog("SYNCHRONIZATION_FAILURE", "Message", message);
            }
            return hasError;
        }

        private boolean isCanceled() {
            // Cancel is a pending CANCEL_SYNC message, not a flag; quit removes it, so one cancel
            // request stops at most one sync.
            return hasMessages(SyncHandler.CANCEL_SYNC);
        }

        private void cancel() {
            Utils.sendEventLog("SYNCHRONIZATION_CANCEL");
            showProgress("SyncStatus.CANCEL");  //TODO: show specific progress;
            quit();
        }

        private void quit() {
            // Clearing queued START_SYNC and CANCEL_SYNC keeps a stale request from running after
            // this stop.
            removeMessages(SyncHandler.START_SYNC);
            removeMessages(SyncHandler.CANCEL_SYNC);
            isSyncing = false; //TODO maybe we should handle this through messages
            // A queued category add still needs the service, so stopSelf waits; that add's own
            // quit stops it later.
            if (!hasMessages(SyncHandler.ADD_CATEGORY_SYNC)) {
                stopSelf();
            }
        }

        private void sendError(String message) {
            // Every status shares this action and uses the action string as the extra key for the
            // status value.
            Intent syncIntent = new Intent("SyncStatus.ACTION_SYNC_STATUS");
            syncIntent.putExtra("SyncStatus.ACTION_SYNC_STATUS", "SyncStatus.ERROR");
            syncIntent.putExtra(EXTRA_ERROR, message);
            mBroadcastManager.sendBroadcast(syncIntent);
        }

        private void showProgress(String status) {
            Intent syncIntent = new Intent("SyncStatus.ACTION_SYNC_STATUS");
            syncIntent.putExtra("SyncStatus.ACTION_SYNC_STATUS", status);
            mBroadcastManager.sendBroadcast(syncIntent);
        }

        private void showProgressSyncTransaction(int count, int position) {
            Intent syncIntent = new Intent("SyncStatus.ACTION_SYNC_STATUS");
            syncIntent.putExtra("SyncStatus.ACTION_SYNC_STATUS", "SyncStatus.PROGRESS");
            syncIntent.putExtra(EXTRA_COUNT, count);
            syncIntent.putExtra(EXTRA_POSITION, position);
            mBroadcastManager.sendBroadcast(syncIntent);
        }

        private void showProgressFetchFromServer(String action) {
            Intent syncIntent = new Intent("SyncStatus.ACTION_SYNC_STATUS");
            syncIntent.putExtra("SyncStatus.ACTION_SYNC_STATUS", "SyncStatus.FETCH_FROM_SERVER_PROGRESS");
            syncIntent.putExtra(EXTRA_FETCH_FROM_SERVER_ACTION, action);
            mBroadcastManager.sendBroadcast(syncIntent);
        }

        /**
         * Six steps in fixed order, each checking for cancel, broadcasting its step name and
         * fetching. A null response skips that step without an error, and an error returns at once
         * with earlier steps already saved. On success the local table is cleared and refilled, so
         * it mirrors the server.
         */
        private void fetchFromServer() {
            if (isCanceled()) {
                cancel();
                return;
            }
            showProgressFetchFromServer("SyncStatus.FETCH_FROM_SERVER_BALANCE");
            BalanceList balanceList = NetworkManager.getBalanceList(mToken);
            if (balanceList != null) {
                if (!errorOccurred(balanceList.getError())) {
                    DBAdapter.getInstance().clearBalance();
                    DBAdapter.getInstance().saveBalance(balanceList);
                    SharedPreferanceHelper.saveDefaultCurrency(mContext, balanceList.getDefaultcurrency(), balanceList.getName());
                } else {
                    return;
                }
            }
            if (isCanceled()) {
                cancel();
                return;
            }
            showProgressFetchFromServer("SyncStatus.FETCH_FROM_SERVER_CATEGORIES");
            CategoryList categoryList = NetworkManager.getCategoryList(mToken);
            if (categoryList != null) {
                if(!errorOccurred(categoryList.getError())) {
                    DBAdapter.getInstance().clearCategories();
                    DBAdapter.getInstance().saveCategories(categoryList.getListCategory());
                } else {
                    return;
                }
            }
            if (isCanceled()) {
                cancel();
                return;
            }
            showProgressFetchFromServer("SyncStatus.FETCH_FROM_SERVER_CATEGORY_BALANCES");
            // The window runs from day 1 of the current month to the same moment a month later,
            // keeping the time of day: on 15 March at 10:20, start is 1 March 10:20 and end is 1
            // April 10:20.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DATE, 1);
            Date start = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            Date end = cal.getTime();
            CategoryBalanceList categoryBalanceList = NetworkManager.getCategoryBalanceList(mToken, Transaction.TransactionType.EXPENSE, start, end);
            if (categoryBalanceList != null) {
                if (!errorOccurred(categoryBalanceList.getError())) {
                    DBAdapter.getInstance().clearCategoryBalances();
                    DBAdapter.getInstance().saveCategoryBalances(categoryBalanceList.getCategoryBalances());
                    // Stores Calendar.MONTH, which is zero-based, so March is saved as 2.
                    SharedPreferanceHelper.setCurrentCategoryBalanceMonth(mContext, Calendar.getInstance().get(Calendar.MONTH));
                } else {
                    return;
                }
            }
            if (isCanceled()) {
                cancel();
                return;
            }
            showProgressFetchFromServer("SyncStatus.FETCH_FROM_SERVER_BUDGETS");
            BudgetList budgetList = NetworkManager.getBudgetList(mToken);
            if (budgetList != null) {
                if (!errorOccurred(budgetList.getError())) {
                    DBAdapter.getInstance().clearBudgets();
                    DBAdapter.getInstance().saveBudgets(budgetList.getBudgets());
                } else {
                    return;
                }
            }
            if (isCanceled()) {
                cancel();
                return;
            }
            showProgressFetchFromServer("SyncStatus.FETCH_FROM_SERVER_TRANSACTIONS");
            // Asks for 50 transactions; the local transactions are cleared and replaced by the
            // returned list, after new, edited and deleted ones were uploaded above.
            TransactionList transactionList = NetworkManager.getTransactionList(mToken, 50);
            if (transactionList != null) {
                if (!errorOccurred(transactionList.getError())) {
                    DBAdapter.getInstance().clearTransactions();
                    DBAdapter.getInstance().createTransactions(transactionList.getListTransaction());
                } else {
                    return;
                }
            }
            if (isCanceled()) {
                cancel();
                return;
            }
            showProgressFetchFromServer("SyncStatus.FETCH_FROM_SERVER_PREMIUM_INFO");
            PremiumInfo premiumInfo = NetworkManager.getPremiumInfo(mToken);
            if (premiumInfo != null) {
                if (!errorOccurred(premiumInfo.getError())) {
                    // Premium state is split: expiry dates and the demo flag go to shared
                    // preferences, the premium flag to App.dataManager.
                    SharedPreferanceHelper.setDemoExpiredDate(mContext, premiumInfo.getDemoExpiredDateUnix());
                    SharedPreferanceHelper.setPremiumExpiredDate(mContext, premiumInfo.getPremiumExpiredDateUnix());
                    App.dataManager.setIsPremium(premiumInfo.isPremium());
                    SharedPreferanceHelper.setIsDemo(mContext, premiumInfo.isDemo());
                } else {
                    return;
                }
            }
            // Logged only when no step cancelled or failed; steps skipped for a null response
            // still count.
            Utils.sendEventLog("SYNCHRONIZATION_SUCCESS");
        }
    }
}
