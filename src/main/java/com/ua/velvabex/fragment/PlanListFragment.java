/*
 * Lists an account's planned transactions in an expandable list, with every group expanded and
 * kept open. Long-pressing a transaction row opens a context menu to edit, copy, delete, end the
 * operation or end the plan. Editing and copying open AddTransactionActivity. The other actions
 * change the database, send a "BALANCE_UPDATED" local broadcast and rebuild the list. The list is
 * also rebuilt on every resume and on each sync-status broadcast received while resumed. The
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.ua.velvabex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.adapter.PlanAdapter;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.MyDialog;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.Utils;

import java.util.List;

public class PlanListFragment extends BaseFragment {
	private ExpandableListView mExpandableListView;
	private PlanAdapter mPlanAdapter;
	/**
	 * Stays 0 when the arguments carry no "ACCOUNT_INFO_ID".
	 */
	private long mAccountInfoId;
	private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
			// Skips the reload unless the fragment is resumed.
			if (PlanListFragment.this.isResumed()) {
				initTransactionView();
			}
	    }
	};
	private void initTransactionView() {
		// Builds a fresh adapter each time, then expands every group, because the view has no
		// other way to open groups.
		List<Transaction> transactions = DBAdapter.getInstance().getAllPlanedTransactions(mAccountInfoId, false);
		mPlanAdapter = new PlanAdapter(getActivity(), transactions);
		mExpandableListView.setAdapter(mPlanAdapter);
		int count = mPlanAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mExpandableListView already exists.
		registerForContextMenu(mExpandableListView);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		// Only transaction rows (children) are handled; long-presses on group headers fall through
		// and return false.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			switch (item.getItemId()) {
			case R.id.menuPlanEdit:
				Utils.sendEventLog("EDIT_TRANSACTION");
				Transaction transaction = getTransaction(mPlanAdapter, info);
				Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
				intent.putExtra("TRANSACTION", transaction);
				startActivity(intent);
				return true;
			case R.id.menuPlanCopy:
				Utils.sendEventLog("COPY_TRANSACTION");
				transaction = getTransaction(mPlanAdapter, info);
				intent = new Intent(getActivity(), AddTransactionActivity.class);
				// The copy has its GUID set to null, so the original's identifier is not passed to
				// the editor.
				Transaction copyTransaction = new Transaction(transaction);
				copyTransaction.setGUID(null);
				intent.putExtra("TRANSACTION", copyTransaction);
				startActivity(intent);
				return true;
			case R.id.menuPlanDelete:
				// Declared final so the dialog's click listener can capture it.
				final Transaction deleteTransaction = getTransaction(mPlanAdapter, info);
				MyDialog dialog = MyDialog.newInstance(R.string.dialog_delete_confirm_title, R.string.dialog_delete_confirm_message);
				dialog.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A transaction flagged new is removed with deleteTransaction; any other
						// is passed to makeDeleted instead.
						if (deleteTransaction.isNew()) {
							DBAdapter.getInstance().deleteTransaction(deleteTransaction);
						} else {
							DBAdapter.getInstance().makeDeleted(deleteTransaction);
						}
						// Sends the broadcast before rebuilding the list.
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BALANCE_UPDATED"));
						initTransactionView();
					}
				});
				dialog.setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show(getFragmentManager(), "dialog");
				return true;
			case R.id.menuPlanEndOperation:
				transaction = getTransaction(mPlanAdapter, info);
				DBAdapter.getInstance().makeEndOperation(transaction);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BALANCE_UPDATED"));
				initTransactionView();
				return true;
			case R.id.menuPlanEnd:
				transaction = getTransaction(mPlanAdapter, info);
				DBAdapter.getInstance().makeEnd(transaction);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BALANCE_UPDATED"));
				initTransactionView();
				return true;
			}
			// Child-row items other than these five go to the superclass.
			return super.onContextItemSelected(item);
		}
		return false;
	}

	/**
	 * Unpacks the group and child indexes from the long-press position and reads the transaction
	 * from the given adapter.
	 */
	private Transaction getTransaction(PlanAdapter adapter, ExpandableListView.ExpandableListContextMenuInfo info) {
		int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
		return adapter.getChild(groupPosition, childPosition);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checking containsKey first keeps the 0 default when the key is absent.
		if (getArguments() != null && getArguments().containsKey("ACCOUNT_INFO_ID")) {
			mAccountInfoId = getArguments().getLong("ACCOUNT_INFO_ID");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// The menu is inflated only for child rows, so a long-press on a group header shows no
		// menu.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			getActivity().getMenuInflater().inflate(R.menu.plan_context_menu, menu);
			Transaction transaction = mPlanAdapter.getChild(group, child);
			// For non-plan transactions the two "end" items are hidden, so their cases are reached
			// only for plans.
			if (!transaction.isPlan()) {
				menu.findItem(R.id.menuPlanEndOperation).setVisible(false);
				menu.findItem(R.id.menuPlanEnd).setVisible(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.transaction_list_fragment, null);
		setViews(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts never reach a paused fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		initTransactionView();
		// Matches only intents whose action is exactly this string.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver, new IntentFilter("SyncStatus.ACTION_SYNC_STATUS"));
	}

	private void setViews(View v) {
		mExpandableListView = (ExpandableListView) v.findViewById(android.R.id.list);
		// Consume group clicks so groups cannot be collapsed.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}
}
