/*
 * Lists the transactions of one category and of its child categories, sorted by size, and lets
 * each row be copied, edited or deleted. newInstance stores the category id and name as arguments,
 * and onCreate reads them back. onCreateView loads the data with initData and binds it with
 * fillView. A row tap opens the context menu registered in onActivityCreated. A delete writes to
 * the database, tells other screens through a BALANCE_UPDATED broadcast, then reloads the list.
 */
package com.ua.velvabex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.adapter.TransactionAdapterByMonth;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.MyDialog;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.UIHelper;
import com.ua.velvabex.utils.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ExpensesFragment extends BaseFragment {

	private List<Transaction> transactionList;
	private TransactionAdapterByMonth transactionAdapterByMonth;
	private static final String ARG_CATEGORY_ID = "category_id";
	private static final String ARG_CATEGORY_NAME = "category_name";

	private int categoryId;
	private String categoryName;
	private ListView expensesListView;

	/**
	 * Use this to create the fragment: without its arguments, categoryId stays 0 and categoryName
	 * stays null.
	 */
	public static ExpensesFragment newInstance(int categoryId, String categoryName) {
		ExpensesFragment fragment = new ExpensesFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_ID, categoryId);
		args.putString(ARG_CATEGORY_NAME, categoryName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			categoryId = getArguments().getInt(ARG_CATEGORY_ID);
			categoryName = getArguments().getString(ARG_CATEGORY_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expenses, container, false);
		initView(view);
		initData();
		fillView();
		Utils.sendEventLog("LISTBYCATEGORY_VIEW");
		return view;
	}

	private void fillView() {
		expensesListView.setAdapter(transactionAdapterByMonth);
		// The action bar title is the category name followed by the current month, as given by
		// UIHelper.
		getActivity().getActionBar().setTitle(categoryName + ", "
				+ UIHelper.getMonthForInt(Calendar.getInstance()));
	}

	/**
	 * Gathers the category's own transactions, adds those of every category the database returns
	 * for it as a parent, then rebuilds the adapter from the merged list.
	 */
	private void initData() {
		//by child category
		List<Category> childrenCategory = DBAdapter.getInstance()
				.getCategoriesBalanceByParentId(categoryId);
		transactionList = new LinkedList<Transaction>();

		transactionList = DBAdapter.getInstance().getTransacrionByCategoryId(categoryId);

		for (Category category : childrenCategory) {
			transactionList.addAll(DBAdapter.getInstance()
					.getTransacrionByCategoryId((int) category.getId()));
		}

		// Sorts by absolute total, largest first, so expense and income amounts rank by size.
		// Example: totals of -50, 20 and -5 stay in that order.
		Collections.sort(transactionList, new Comparator<Transaction>() {
			@Override
			public int compare(Transaction o1, Transaction o2) {
				Double d1 = Math.abs(o1.getTotal());
				Double d2 = Math.abs(o2.getTotal());
				return d2.compareTo(d1);
			}
		});

		// The adapter gets this same list, so a row position from the context menu indexes
		// transactionList directly.
		transactionAdapterByMonth = new TransactionAdapterByMonth(getActivity(), transactionList);
	}

	private void initView(View view) {
		expensesListView = (ListView) view.findViewById(R.id.expenses_list_view);
		expensesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap opens the same context menu as a long press.
				parent.showContextMenuForChild(view);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.transaction_context_menu, menu);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here because the list view is created in onCreateView, which runs first.
		registerForContextMenu(expensesListView);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu was opened for a ListView row, so the menu info is an AdapterContextMenuInfo.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		final Transaction transaction = transactionList.get(position);
		switch (item.getItemId()) {
		case R.id.menuCopy: {
			Utils.sendEventLog("COPY_TRANSACTION");
			Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
			// The copy is sent with its GUID cleared, so it does not carry the source
			// transaction's identifier. The edit branch passes the original object instead.
			Transaction t = new Transaction(transaction);
			t.setGUID(null);
			intent.putExtra("TRANSACTION", t);
			startActivity(intent);
			return true;
		}
		case R.id.menuDelete: {
			Utils.sendEventLog("REMOVE_TRANSACTION");
			MyDialog myDialog = MyDialog.newInstance(R.string.dialog_delete_confirm_title,
					R.string.dialog_delete_confirm_message);
			myDialog.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A transaction that is still new is removed outright. Any other is only
					// marked deleted through makeDeleted.
					if (transaction.isNew()) {
						DBAdapter.getInstance().deleteTransaction(transaction);
					} else {
						DBAdapter.getInstance().makeDeleted(transaction);
					}
					// CategoryListFragment's receiver drops its cached totals on this action.
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
							new Intent("BALANCE_UPDATED"));
					// Reloads from the database and sets a fresh adapter, so the deleted row
					// disappears.
					initData();
					fillView();
				}
			});
			myDialog.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			myDialog.show(getFragmentManager(), "dialog");
			return true;
		}
		case R.id.menuEdit: {
			Utils.sendEventLog("EDIT_TRANSACTION");
			Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
			intent.putExtra("TRANSACTION", transaction);
			startActivity(intent);
			return true;
		}
		default:
			return super.onContextItemSelected(item);
		}
	}

}
