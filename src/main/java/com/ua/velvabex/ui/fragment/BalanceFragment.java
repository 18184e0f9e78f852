/*
 * Shows the current balance, its currency and an expandable list of account groups read from the
 * database, and opens the transactions screen for a tapped account. onCreateView inflates the
 * layout and binds the views, and onActivityCreated creates the DBAdapter. onResume applies the
 * hide-balance preference, rebuilds everything through initBalanceView, and registers a local
 * receiver that rebuilds again on balance updates or when a sync stops or is cancelled. onPause
 * unregisters that receiver. Which groups are collapsed is stored as group ids in shared
 * preferences, so the state survives each rebuild.
 */
package com.ua.velvabex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.ui.activity.TransactionsActivity;
import com.ua.velvabex.ui.adapter.BalanceAdapter;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import java.util.List;

public class BalanceFragment extends BaseFragment {

    private ExpandableListView mBalance;
    private TextView currentBalanceTextView;
    private TextView currentCurrencyTextView;
    private View top;
    
    private BalanceAdapter mBalanceAdapter;
    
    private DBAdapter mDbAdapter;
    /**
     * Rebuilds on "BALANCE_UPDATED", or on a sync-status broadcast whose status extra is the stop
     * or cancel value; any other status is ignored. It only receives between onResume and onPause,
     * because that is when it is registered.
     */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("BALANCE_UPDATED")) {
                initBalanceView();
            } else if (action.equals("SyncStatus.ACTION_SYNC_STATUS")) {
                String status = intent.getStringExtra("SyncStatus.ACTION_SYNC_STATUS");
                if (status.equals("SyncStatus.STOP") || status.equals("SyncStatus.CANCEL")){
                    initBalanceView();
                }
            }
        }
    };
    
    public static BalanceFragment getInstance(){
    	return new BalanceFragment();
    }
    
    /**
     * Reads the groups and the balance inside a single open/close of the database, then replaces
     * the adapter wholesale, which resets expansion. For that reason expansion is reapplied from
     * preferences on every call.
     */
    private void initBalanceView()
    {
        mDbAdapter.open();
        List<GroupInfo> groupInfos = mDbAdapter.getGroupInfoList(false);
        double balance = mDbAdapter.getBalance();
        mDbAdapter.close();
        // The currency label is only overwritten when a name is stored; otherwise it keeps
        // whatever text it already had.
        String curency = SharedPreferanceHelper.getDefaultCurrencyName(getActivity());
        this.currentBalanceTextView.setText(Utils.getColoredBalance(getActivity(), balance));
        if (null != curency) {
            this.currentCurrencyTextView.setText(curency);
        }
        mBalanceAdapter = new BalanceAdapter(getActivity(), groupInfos);
        mBalance.setAdapter(mBalanceAdapter);
        int groupSize = mBalanceAdapter.getGroupCount();
        List<String> collapsedIds = SharedPreferanceHelper.getCollapsedIds(getActivity());
        // Expands each group whose id, as a string, is not in the collapsed list. For example,
        // groups with ids 3 and 7 and a collapsed list of ["7"] expand only group 3.
        for(int i = 0 ; i< groupSize; i++){
        	// Indexes groupInfos by the adapter's group position, so this relies on the adapter
        	// keeping the list's order and count.
        	if(!collapsedIds.contains(String.valueOf(groupInfos.get(i).getId()))){
        		mBalance.expandGroup(i);
        	}
        }
        // With zero or one group, the expand/collapse indicator is removed.
        if(groupInfos.size() <= 1){
        	mBalance.setGroupIndicator(null);
        }
        mBalance.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// The listeners read the mBalanceAdapter field rather than a captured local, so
				// after a rebuild they resolve positions against the current adapter.
				GroupInfo groupInfo =  mBalanceAdapter.getGroup(groupPosition);
				// Expanding removes the group's id from the collapsed set, and collapsing below
				// adds it, so the stored set mirrors what the user last did.
				SharedPreferanceHelper.removeCollapsedId(getActivity(),groupInfo.getId());
			}
		});
        mBalance.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				GroupInfo groupInfo =  mBalanceAdapter.getGroup(groupPosition);
				SharedPreferanceHelper.addCollapsedId(getActivity(),groupInfo.getId());
			}
		});
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The DBAdapter is created here, before onResume, so initBalanceView always finds it set.
    	mDbAdapter = new DBAdapter(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.balance_fragment, null);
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
        // The preference is re-checked on every resume, so a change made on another screen applies
        // when the user returns.
        if(SharedPreferanceHelper.hideBalance(getActivity())){
            top.setVisibility(View.GONE);
        } else {
            top.setVisibility(View.VISIBLE);
        }
        initBalanceView();
        IntentFilter intentFilter = new IntentFilter("SyncStatus.ACTION_SYNC_STATUS");
        intentFilter.addAction("BALANCE_UPDATED");
        // Registered after the initial rebuild; onPause must unregister it before the fragment
        // leaves the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver, intentFilter);
    }

    private void setViews(View v) {
    	currentBalanceTextView = (TextView) v.findViewById(R.id.current_balance_text_view);
        this.currentCurrencyTextView = (TextView) v.findViewById(R.id.current_currency_text_view);
        mBalance = (ExpandableListView) v.findViewById(R.id.balance);
        mBalance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                Intent intent = new Intent(getActivity(), TransactionsActivity.class);
                // The adapter is taken from the clicked list itself, and the child's id is passed
                // as "ACCOUNT_INFO_ID". Returning true marks the click as handled.
                BalanceAdapter adapter = (BalanceAdapter) parent.getExpandableListAdapter();
                intent.putExtra("ACCOUNT_INFO_ID", adapter.getChild(groupPosition, childPosition).getId());
                startActivity(intent);
                return true;
            }
        });
        top = v.findViewById(R.id.top);
    }
}
