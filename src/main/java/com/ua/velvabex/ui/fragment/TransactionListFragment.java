/*
 * Lists transactions, either all of them or those of one account, in an expandable list that is
 * kept fully expanded. A long-press menu lets the user edit, copy or delete an entry. The account
 * id comes from the "ACCOUNT_INFO_ID" argument in onCreate. onActivityCreated creates the
 * DBAdapter and registers the list for context menus after onCreateView has bound it. onResume
 * reloads the data and registers one receiver for both sync-status and "BALANCE_UPDATED", so
 * changes made elsewhere refresh this list; onPause unregisters it.
 */
package com.ua.velvabex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.ui.activity.AddTransactionActivity;
import com.ua.velvabex.ui.adapter.TransactionAdapter;
import com.ua.velvabex.ui.dialog.MyDialog;

import java.util.List;

public class TransactionListFragment extends BaseFragment {

    private DBAdapter mDbAdapter;
    private TransactionAdapter mTransactionAdapter;
    private ExpandableListView mExpandableListView;
    private long mAccountInfoId;
    /**
     * Ignores broadcasts that arrive when the fragment is not resumed.
     */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed()) {
                initTransactionView();
            }
        }
    };
    
    /**
     * Rebuilds the adapter from the database each time and expands every group, because group
     * clicks are consumed in setViews.
     */
    private void initTransactionView()
    {
        mDbAdapter.open();
        // The third argument is true only when an account id above zero was supplied. For example,
        // with no argument the id stays 0 and false is passed.
        List<Transaction> transactions = mDbAdapter.getAllTransactions(mAccountInfoId, false, mAccountInfoId > 0);
        mDbAdapter.close();
        mTransactionAdapter = new TransactionAdapter(getActivity(), transactions);
        mExpandableListView.setAdapter(mTransactionAdapter);
        int groupSize = mTransactionAdapter.getGroupCount();
        for(int i = 0 ; i< groupSize; i++){
        	mExpandableListView.expandGroup(i);
        }
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDbAdapter = new DBAdapter(getActivity());
        // Must run after onCreateView, which sets mExpandableListView.
        registerForContextMenu(mExpandableListView);
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean retVal = false;
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
                .getMenuInfo();
        // Only child rows get a menu. Other positions return false, and unknown ids on a child go
        // to super.
        if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            retVal = true;
            switch (item.getItemId()) {
                case R.id.menuEdit:
                    {
                    	Transaction transaction = getTransaction(mTransactionAdapter, info);
                    	Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
                    	// putExtra requires Transaction to be Serializable or Parcelable.
                    	intent.putExtra("TRANSACTION", transaction);
                        startActivity(intent);
                    }
                    break;
                case R.id.menuCopy:
                    {
                    	Transaction transaction = getTransaction(mTransactionAdapter, info);
                    	Intent copyIntent = new Intent(getActivity(), AddTransactionActivity.class);
                    	// The GUID is cleared on a new Transaction built from the selected one, so
                    	// the editor receives a copy without the source's identifier.
                    	Transaction copyTransaction = new Transaction(transaction);
                    	copyTransaction.setGUID(null);
                        copyIntent.putExtra("TRANSACTION", copyTransaction);
                        startActivity(copyIntent);
                    }
                    break;
                case R.id.menuDelete: 
                    {
                    	final Transaction transaction = getTransaction(mTransactionAdapter, info);
                    	// Deletion happens only in the positive callback; the negative callback
                    	// does nothing.
                    	MyDialog dialog = MyDialog.newInstance(
                    			R.string.dialog_delete_confirm_title, 
                    			R.string.dialog_delete_confirm_message);
                    	dialog.setPositiveButton(new DialogInterface.OnClickListener() {
            				
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
                            	mDbAdapter.open();
                    			mDbAdapter.makeDeleted(transaction);
                    			mDbAdapter.close();
                    			// The receiver registered in onResume also gets this broadcast and
                    			// reloads again while the fragment is resumed. BalanceFragment
                    			// refreshes from the same broadcast.
                    			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                        new Intent("BALANCE_UPDATED"));
                    			initTransactionView();
            				}
            			});
                    	dialog.setNegativeButton(new DialogInterface.OnClickListener() {
            				
            				@Override
            				public void onClick(DialogInterface dialog, int which) {

            				}
            			});
                    	dialog.show(getFragmentManager(), "dialog");
                    }
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        }
        return retVal;
    }

	/**
	 * Unpacks the group and child indexes; callers only use it for child positions.
	 */
	private Transaction getTransaction(TransactionAdapter transactionAdapter,
			ExpandableListView.ExpandableListContextMenuInfo info) {
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		return transactionAdapter.getChild(groupPos, childPos);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && getArguments().containsKey("ACCOUNT_INFO_ID")){
        	// Without the argument, the account id stays 0, and the list is loaded without the
        	// account filter flag.
        	this.mAccountInfoId = getArguments().getLong("ACCOUNT_INFO_ID");
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
        // Only create a context menu for child items
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // Inflate menu from xml resource
            getActivity().getMenuInflater().inflate(R.menu.transaction_context_menu, menu);
            mTransactionAdapter.getChild(group, child);
        }
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Expects a list with the id android.R.id.list in this layout, which is shared with
    	// PlanListFragment.
    	View v = inflater.inflate(R.layout.transaction_list_fragment, null);
    	setViews(v);
    	return v;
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
		// The same receiver is registered twice with separate filters. A single unregisterReceiver
		// call in onPause removes both registrations.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver,
                new IntentFilter("SyncStatus.ACTION_SYNC_STATUS"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver,
                new IntentFilter("BALANCE_UPDATED"));
	}
	
	private void setViews(View v) {
		mExpandableListView = (ExpandableListView) v.findViewById(android.R.id.list);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks keeps every group expanded.
				return true;
			}
		});
	}
}
