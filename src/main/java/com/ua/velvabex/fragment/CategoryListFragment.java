/*
 * Shows the month's category totals for expense transactions as a list of top-level categories,
 * with the type's overall balance, the month name and the most recent transaction in a bottom
 * panel. onResume and each matching local broadcast call initCategoryView. It reads the cached
 * mCategories list, or rebuilds it through calculateCategoriesListAndBalance when the cache is
 * null. Setting mCategories to null is how the receiver forces a fresh database read on the next
 * redraw. When the calendar month differs from the stored one, the stored balances and budgets are
 * zeroed before anything is drawn.
 */
package com.ua.velvabex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.Constants;
import com.ua.velvabex.R;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.adapter.CategoryAdapter;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.ExpensesDialogFragment;
import com.ua.velvabex.event.StartTransactionList;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.CategoryBalance;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.TransactionUtil;
import com.ua.velvabex.utils.UIHelper;
import com.ua.velvabex.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CategoryListFragment extends BaseFragment {
	private CategoryAdapter mCategoryAdapter;
	private ListView mListView;

	private TextView textViewAccount;
	private TextView textViewCategory;
	private TextView textViewComment;
	private TextView textViewDate;
	private TextView mBalanceText;
	private TextView mCurrencyText;
	private TextView mMonthName;
	private View helpView;
    private LinearLayout bottomPanel;
	/**
	 * The stored boolean is decided once by a split-test event, then kept until a category tap
	 * sets it to false.
	 */
	public static final String PREFERENCES_KEY_SHOWCATEGORYHELP = "category_help_show";

	/**
	 * Every database query here and the colour of the balance text follow this type and colour
	 * pair.
	 */
	private int transactionType = Transaction.TransactionType.EXPENSE;
	private int color = R.color.expenseColor;
	/**
	 * Used as a cache of the rows to show; null means the totals must be read from the database
	 * again.
	 */
	private List<CategoryBalance> mCategories = null;
	/**
	 * The full list, child categories included, so that children can find their parents by id.
	 */
	private List<CategoryBalance> categoryBalances;
	private double mBalanceTotal = 0;
	private double mBudgetTotal = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_list_fragment, null);
		setViews(view);
		Utils.sendEventLog("VIEW_EXPENSE_BY_CATEGORY");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initCategoryView();
		// kept while paused (a change made on another screen is shown on return); registered once
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncReceiver);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver,
				new IntentFilter("SyncStatus.ACTION_SYNC_STATUS"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver,
				new IntentFilter("BALANCE_UPDATED"));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncReceiver);
		super.onDestroy();
	}

	private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A BALANCE_UPDATED broadcast, such as the one ExpensesFragment sends after a delete,
			// always drops the cache. A sync status only drops it when the sync stopped or was
			// cancelled.
			if (action.equals("BALANCE_UPDATED")) {
				mCategories = null;
			} else if (action.equals("SyncStatus.ACTION_SYNC_STATUS")) {
				String status = intent.getStringExtra("SyncStatus.ACTION_SYNC_STATUS");

				if (status.equals("SyncStatus.STOP") || status.equals("SyncStatus.CANCEL")) {
					mCategories = null;
				}
			}

			// Redraws only while the fragment is resumed. Otherwise the dropped cache is rebuilt
			// by the initCategoryView call in the next onResume.
			if (isResumed()) {
				initCategoryView();
			}
		}
	};

	/**
	 * Builds the displayed rows in one pass. Each child's fact total is added into its parent, the
	 * rows are sorted by CategoryBalance's own ordering, and only rows with parent id 0 are kept.
	 * Example: parent A with a budget of 100 and a child B with a fact total of 30 gives one row,
	 * A, with B's 30 folded in, and mBudgetTotal = 100.
	 */
	private void calculateCategoriesListAndBalance() {
		DBAdapter db = DBAdapter.getInstance();
		categoryBalances = db.getCategoriesBalanceByType(transactionType);
		for (CategoryBalance category : categoryBalances) {
			// Children with a zero fact total are skipped, and a child whose parent is not in the
			// list adds nothing.
			if (category.getParentId() != 0 && category.getTotalFact() != 0) {
				CategoryBalance parent = Utils.findCategoryBalance(categoryBalances, category.getParentId());
				if (parent != null)
					parent.correctBalance(category.getTotalFact(), true, true);
			}
		}
		Collections.sort(categoryBalances);

		mCategories = new ArrayList<CategoryBalance>();
		// Only top-level budgets are summed, so a child's budget never counts twice in the total.
		mBudgetTotal = 0;
		for (CategoryBalance cat : categoryBalances) {
			if (cat.getParentId() == 0) {
				mCategories.add(cat);
				mBudgetTotal += cat.getBudgetTotal();
			}
		}
		// The header balance comes from its own query, not from summing the rows.
		mBalanceTotal = db.getBalanceForCategoryType(transactionType);
	}

	private void initCategoryView() {
		Context context = getActivity();
		// Returns early when the fragment is detached, because broadcasts can arrive then.
		if (context == null)
			return;
		if (mCategories == null)
			calculateCategoriesListAndBalance();

		Calendar calendar = Calendar.getInstance();
		int currentCategoryBalanceMonth = SharedPreferanceHelper
				.getCurrentCategoryBalanceMonth(context);

		// Calendar.MONTH is zero-based (January is 0), and the same value is stored and used as
		// the month_names index.
		int month = calendar.get(Calendar.MONTH);
		// A new month has started: reset category balances and budgets
		if (month != currentCategoryBalanceMonth) {
			DBAdapter dbAdapter = DBAdapter.getInstance();
			dbAdapter.zeroingCategoryBalances();
			dbAdapter.zeroingBudget();
			SharedPreferanceHelper.setCurrentCategoryBalanceMonth(context, month);
			calculateCategoriesListAndBalance();
		}
		if (showHelp()) {
			helpView.setVisibility(View.VISIBLE);
		} else {
			helpView.setVisibility(View.GONE);
		}

		mBalanceText.setText(UIHelper.formatCurrency(mBalanceTotal, 0, 0));
		mBalanceText.setTextColor(context.getResources().getColor(color));

		mCurrencyText.setText(SharedPreferanceHelper.getDefaultCurrencyName(context));

		String monthName;
		try {
			monthName = context.getResources().getStringArray(R.array.month_names)[month];
		} catch (ArrayIndexOutOfBoundsException e) {
			monthName = Integer.toString(month);
		}
		mMonthName.setText(monthName);

		// A new adapter is built on every call, so cached and freshly read data are shown the same
		// way.
		mCategoryAdapter = new CategoryAdapter(context, mCategories, color, mBalanceTotal, mBudgetTotal);
		mListView.setAdapter(mCategoryAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A tap opens AddTransactionActivity with a blank transaction preset to the tapped
				// category. It also turns the help hint off for good.
				CategoryBalance categoryBalance = (CategoryBalance) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
				Transaction transaction = new Transaction();
				transaction.setCategoryId(categoryBalance.getId());
				intent.putExtra("TRANSACTION", transaction);
				closeHelp(view);
				startActivity(intent);
				Utils.sendEventLog("ADD_TRANSACTION_FROM_CATEGORY_BALANCES");
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				CategoryBalance categoryBalance = (CategoryBalance) parent.getItemAtPosition(position);
				Utils.sendEventLog("EXPENSELIST_LONGTAP");
				// A long press opens the per-category transaction dialog, keyed by the category's
				// id and full name.
				showDialog((int) categoryBalance.getId(), categoryBalance.getFullName());
				return true;
			}
		});
		// Refreshes the bottom panel on each redraw, so a new transaction shows there on return.
		setLastTransacationView();
	}

	private void showDialog(int id, String categoryName) {
		ExpensesDialogFragment expensesDialog = ExpensesDialogFragment.newInstance(id, categoryName);
		expensesDialog.show(getFragmentManager(), "fragment_edit_name");
	}

	private void setViews(View view) {
		mListView = (ListView) view.findViewById(R.id.listView);
		mBalanceText = (TextView) view.findViewById(R.id.balance);
		mCurrencyText = (TextView) view.findViewById(R.id.currency);
		mMonthName = (TextView) view.findViewById(R.id.monthName);
		helpView = view.findViewById(R.id.helpView);

		textViewAccount = (TextView) view.findViewById(R.id.left);
		textViewCategory = (TextView) view.findViewById(R.id.right);
		textViewComment = (TextView) view.findViewById(R.id.comments);
		textViewDate = (TextView) view.findViewById(R.id.txt_transaction_date);
		bottomPanel = (LinearLayout) view.findViewById(R.id.linearBotton);
        // Posted sticky, so a subscriber that registers after this click still gets the event.
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().postSticky(new StartTransactionList(true));
            }
        });
	}

	private SharedPreferences preferences() {
		return getActivity().getPreferences(Context.MODE_PRIVATE);
	}

	/**
	 * Once any transaction exists, the hint is never shown. Otherwise the stored choice is reused,
	 * or on the first call a split-test result is stored so that later calls give the same answer.
	 */
	private boolean showHelp() {
		boolean shouldShowHelp = false;

        List<Transaction> transactions = DBAdapter.getInstance().getAllTransactions(false);
        int size = transactions.size();
        if (size > 0) {
            return false;
        }

		if (preferences().contains(PREFERENCES_KEY_SHOWCATEGORYHELP)) {
			shouldShowHelp = preferences().getBoolean(PREFERENCES_KEY_SHOWCATEGORYHELP, false);
		} else {
			shouldShowHelp = Utils.sendSplitTestEvent("ShowExpenseHelp");
			SharedPreferences.Editor edit = preferences().edit();
			edit.putBoolean(PREFERENCES_KEY_SHOWCATEGORYHELP, shouldShowHelp);
			edit.commit();
		}
		return shouldShowHelp;
	}

	private void closeHelp(View view) {
		SharedPreferences.Editor edit = preferences().edit();
		edit.putBoolean(PREFERENCES_KEY_SHOWCATEGORYHELP, false);
		edit.commit();
	}

	private void setLastTransacationView() {
		Transaction transaction = DBAdapter.getInstance().getRecentTransaction();
		// The panel is hidden when the debug flag is set or when there is no recent transaction.
		if (!Constants.DEBUG_HIDE_BOTTOM_LAYOUT) {
            if (transaction != null) {
                bottomPanel.setVisibility(View.VISIBLE);
                AccountInfo accountInfo = DBAdapter.getInstance().getAccountBy(transaction.getAccountId());
                // The currency is looked up by both the transaction's account id and its currency
                // id.
                CurrencyInfo currencyInfo = DBAdapter.getInstance().getCurrencyBy(transaction.getAccountId(), transaction.getCurrencyId());

                textViewCategory.setText(TransactionUtil.getRightValue(transaction, currencyInfo, getActivity()));
                textViewAccount.setText(TransactionUtil.getLeftValue(transaction, accountInfo, getActivity()));

                if (TextUtils.isEmpty(transaction.getDescription())) {
                    // INVISIBLE rather than GONE, so the panel keeps its height when there is no
                    // comment.
                    textViewComment.setVisibility(View.INVISIBLE);
                } else {
                    textViewComment.setText(transaction.getDescription());
                    textViewComment.setVisibility(View.VISIBLE);
                }
                textViewDate.setText(UIHelper.getFormatedDate2(getActivity(), new Date(transaction.getDateUnix())));
            } else {
                bottomPanel.setVisibility(View.GONE);
            }
        } else
            bottomPanel.setVisibility(View.GONE);
	}
}
