/*
 * Shows transactions in an expandable list with every group kept open, optionally limited to one
 * account through the "ACCOUNT_INFO_ID" argument. A tap or long-press on a child row opens a
 * context menu to copy, edit or delete that transaction. Copy and edit hand a Transaction to
 * AddTransactionActivity; delete asks for confirmation, then writes through DBAdapter and
 * broadcasts "BALANCE_UPDATED". The list is rebuilt in onResume and whenever a sync-status or
 * balance broadcast arrives while the fragment is resumed.
 */
package com.ua.velvabex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.adapter.TransactionAdapter;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.MyDialog;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.Utils;

import java.util.List;

public class TransactionListFragment extends BaseFragment {

	private ExpandableListView mExpandableListView;
	private TransactionAdapter mTransactionAdapter;

	/**
	 * Stays 0 when the argument is absent; initTransactionView passes true as the last query flag
	 * only when this is above 0.
	 */
	private long mAccountInfoId;

	/**
	 * Registered in onResume for two actions and unregistered in onPause. The isResumed check
	 * skips a rebuild if a broadcast is delivered while the fragment is not resumed.
	 */
	private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (isResumed()) {
				initTransactionView();
			}
		}
	};

	/**
	 * Builds a new adapter on each call rather than updating the old one, so callers simply call
	 * this after any data change.
	 */
	private void initTransactionView() {
		final List<Transaction> transactions = DBAdapter.getInstance().getAllTransactions(mAccountInfoId, false,
				mAccountInfoId > 0);
		mTransactionAdapter = new TransactionAdapter(getActivity(), transactions);
		mExpandableListView.setAdapter(mTransactionAdapter);

		// Groups must be expanded here because onGroupClick consumes group taps, so the user
		// cannot open them.
		for (int i = 0, count = mTransactionAdapter.getGroupCount(); i < count; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so mExpandableListView is already set.
		registerForContextMenu(mExpandableListView);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();

		final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			switch (item.getItemId()) {
			case R.id.menuCopy:
				Utils.sendEventLog("COPY_TRANSACTION");
				final Transaction original = getTransaction(mTransactionAdapter, info);
				final Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
				// Clearing the GUID makes TransactionBaseFragment.doSave take the create branch,
				// so saving the copy adds a new row instead of overwriting the original.
				final Transaction copyTransaction = new Transaction(original);
				copyTransaction.setGUID(null);
				intent.putExtra("TRANSACTION", copyTransaction);
				startActivity(intent);
				return true;
			case R.id.menuDelete:
				Utils.sendEventLog("REMOVE_TRANSACTION");
				final Transaction transaction = getTransaction(mTransactionAdapter, info);
				final MyDialog alertDialog = MyDialog.newInstance(R.string.dialog_delete_confirm_title,
						R.string.dialog_delete_confirm_message);
				alertDialog.setPositiveButton(new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int which) {
						// Transactions for which isNew is true are deleted outright; the others go
						// through makeDeleted.
						if (transaction.isNew()) {
							DBAdapter.getInstance().deleteTransaction(transaction);
						} else {
							DBAdapter.getInstance().makeDeleted(transaction);
						}
						// Other listeners, including this fragment's own receiver, pick up the
						// balance change. The direct call below refreshes the list right away as
						// well.
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BALANCE_UPDATED"));
						initTransactionView();
					}
				});
				alertDialog.setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
					}
				});

				alertDialog.show(getFragmentManager(), "dialog");
				return true;
			case R.id.menuEdit:
				Utils.sendEventLog("EDIT_TRANSACTION");
				final Transaction editTransaction = getTransaction(mTransactionAdapter, info);
				final Intent editIntent = new Intent(getActivity(), AddTransactionActivity.class);
				// The GUID is kept, so saving takes the update branch of doSave.
				editIntent.putExtra("TRANSACTION", editTransaction);
				startActivity(editIntent);
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		// Group rows get no menu in onCreateContextMenu, so a non-child position is reported as
		// not handled.
		return false;
	}

	private Transaction getTransaction(final TransactionAdapter adapter, final ExpandableListContextMenuInfo info) {
		final int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		final int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		return adapter.getChild(groupPos, childPos);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is checked explicitly so that a missing argument leaves the id at 0 (all
		// transactions) rather than reading a default.
		if (getArguments() != null && getArguments().containsKey("ACCOUNT_INFO_ID")) {
			mAccountInfoId = getArguments().getLong("ACCOUNT_INFO_ID");
			Utils.sendEventLog("VIEW_TRANSACTION_BY_BANK_ACCOUNT");
		} else {
			Utils.sendEventLog("VIEW_TRANSACTION");
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo) {
		final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;

		final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		final int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		final int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Only child rows, which are single transactions, get the context menu.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.transaction_context_menu, menu);
			@SuppressWarnings("unused")
			final Transaction trans = mTransactionAdapter.getChild(groupPos, childPos);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.transaction_list_fragment, null);
		setViews(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();
		initTransactionView();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver,
				new IntentFilter("SyncStatus.ACTION_SYNC_STATUS"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver,
				new IntentFilter("BALANCE_UPDATED"));
	}

	private void setViews(final View view) {
		mExpandableListView = (ExpandableListView) view.findViewById(android.R.id.list);
		mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
					final long id) {
				// Returning true consumes the click, so groups never collapse.
				return true;
			}
		});

		mExpandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
					final int childPosition, final long id) {
				// Makes a plain tap open the same context menu as a long-press.
				parent.showContextMenuForChild(v);
				return false;
			}
		});
	}

}
