/*
 * Shows the total balance, an expandable list of account groups, and a panel with the most recent
 * transaction. Everything is reloaded from DBAdapter in onResume. While the fragment is started,
 * it also reloads on a local BALANCE_UPDATED broadcast or a sync-status broadcast reporting stop
 * or cancel. Expanding or collapsing a group updates a stored list of collapsed group ids, which
 * is read back on each reload. Tapping an account opens its transactions, long-pressing one opens
 * ActualizeDialogFragment, and tapping the bottom panel posts a sticky StartTransactionList event.
 */
package com.ua.velvabex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.Constants;
import com.ua.velvabex.R;
import com.ua.velvabex.activity.TransactionsActivity;
import com.ua.velvabex.adapter.BalanceAdapter;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.ActualizeDialogFragment;
import com.ua.velvabex.event.StartTransactionList;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.TransactionUtil;
import com.ua.velvabex.utils.UIHelper;
import com.ua.velvabex.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class BalanceFragment extends BaseFragment {


    private TextView currentBalanceTextView;
    private TextView currentCurrencyTextView;
    private ExpandableListView mBalance;
    private BalanceAdapter mBalanceAdapter;
    private List<GroupInfo> groupInfos;

    public static BalanceFragment getInstance() {
        return new BalanceFragment();
    }

    /**
     * Counts accounts across all groups with one database query per group and returns true when
     * there is at most one. Example: groups holding 1 and 0 accounts give a count of 1, so it
     * returns true. An empty group list returns false.
     */
    private boolean hideBalanceIfNeed() {
        if (groupInfos.size() > 0) {
            int count = 0;
            for (GroupInfo info : groupInfos) {
                count += DBAdapter.getInstance().getAccountInfoList(info).size();
            }
            if (count <= 1)
                return true;
        }
        return false;
    }

    /**
     * The top area is hidden if the hide-balance preference is set or the caller passes true.
     */
    private void hideOrShowTop(boolean emptyUserOrOneAccountCurrency) {
        if(SharedPreferanceHelper.hideBalance(getActivity()) || emptyUserOrOneAccountCurrency){
            top.setVisibility(View.GONE);
        }else{
            top.setVisibility(View.VISIBLE);
        }
    }

    private void initBalanceView() {
        // Returns early when detached, for example if a broadcast arrives after the activity is
        // gone.
        if(getActivity()==null)
            return;
        setLastTransactionView();
        // groupInfos is replaced on every reload, and the long-click listener reads whichever list
        // is current.
        groupInfos = DBAdapter.getInstance().getGroupInfoList(false);
        double balance = DBAdapter.getInstance().getBalance();
        String defaultCurrencyName = SharedPreferanceHelper.getDefaultCurrencyName(getActivity());
        hideOrShowTop(hideBalanceIfNeed());
        currentBalanceTextView.setText(Utils.getColoredBalance(getActivity(), balance));


        if (defaultCurrencyName != null)
            currentCurrencyTextView.setText(defaultCurrencyName);

        // A new adapter is built on each reload, and the expand and collapse listeners read
        // mBalanceAdapter at event time.
        mBalanceAdapter = new BalanceAdapter(getActivity(), groupInfos);
        mBalance.setAdapter(mBalanceAdapter);
        int groupCount = mBalanceAdapter.getGroupCount();
        List<String> collapsedIds = SharedPreferanceHelper.getCollapsedIds(getActivity());
        // A group is expanded unless its id, compared as a string, is in the stored collapsed
        // list.
        for (int i = 0; i < groupCount; i++) {
            if (!collapsedIds.contains(String.valueOf(groupInfos.get(i).getId())))
                mBalance.expandGroup(i);
        }
        // With a single group or none, the expand and collapse indicator is removed.
        if (groupInfos.size() <= 1)
            mBalance.setGroupIndicator(null);

        mBalance.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                GroupInfo group = mBalanceAdapter.getGroup(groupPosition);
                SharedPreferanceHelper.removeCollapsedId(getActivity(), group.getId());
            }
        });
        mBalance.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                GroupInfo group = mBalanceAdapter.getGroup(groupPosition);
                SharedPreferanceHelper.addCollapsedId(getActivity(), group.getId());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.balance_fragment, null);
        initView(view);
        setListener();
        // Must follow initView, which finds the bottom-panel views this method writes to.
        setLastTransactionView();
        return view;
    }

    private void setListener() {
        mBalance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                BalanceAdapter adapter = (BalanceAdapter) parent.getExpandableListAdapter();
                AccountInfo child = adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), TransactionsActivity.class);
                intent.putExtra("ACCOUNT_INFO_ID", child.getId());
                startActivity(intent);
                return true;
            }
        });
        mBalance.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Turns the flat list position into a packed position, then extracts the group and
                // child indexes from it.
                long packedPosition = mBalance.getExpandableListPosition(position);
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                int childItemPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    GroupInfo groupInfo = groupInfos.get(groupPosition);
                    List<AccountInfo> accountInfoList = groupInfo.getListAccountInfo();
                    AccountInfo accountInfo = accountInfoList.get(childItemPosition);
                    // Assumes the account has at least one currency entry; the dialog receives the
                    // first entry's id and balance.
                    CurrencyInfo currencyInfo = accountInfo.getListCurrencyInfo().get(0);
                    ActualizeDialogFragment fragment = ActualizeDialogFragment.newInstance(accountInfo.getId(), currencyInfo.getBalance(), currencyInfo.getId(), false);
                    fragment.show(getFragmentManager(), "fragment_edit_name");
                    return true;
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }

        });

    }


    private void initView(View view) {
        currentBalanceTextView = (TextView) view.findViewById(R.id.current_balance_text_view);
        currentCurrencyTextView = (TextView) view.findViewById(R.id.current_currency_text_view);
        mBalance = (ExpandableListView) view.findViewById(R.id.expand_list_view);
        top = view.findViewById(R.id.top);
        textViewAccount = (TextView) view.findViewById(R.id.left);
        textViewCategory = (TextView) view.findViewById(R.id.right);
        textViewComment = (TextView) view.findViewById(R.id.comments);
        textViewDate = (TextView) view.findViewById(R.id.txt_transaction_date);
        bottomPanel = (LinearLayout) view.findViewById(R.id.linearBotton);
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted as sticky, so a subscriber that registers later still receives it.
                EventBus.getDefault().postSticky(new StartTransactionList(true));
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts are handled only while
        // started.
        IntentFilter filter = new IntentFilter("SyncStatus.ACTION_SYNC_STATUS");
        filter.addAction("BALANCE_UPDATED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        initBalanceView();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncReceiver);
    }

    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BALANCE_UPDATED")) {
                initBalanceView();
            } else if (action.equals("SyncStatus.ACTION_SYNC_STATUS")) {
                // The status extra is stored under the same key as the action name. Only STOP or
                // CANCEL trigger a reload.
                String status = intent.getStringExtra("SyncStatus.ACTION_SYNC_STATUS");
                if (status.equals("SyncStatus.STOP") || status.equals("SyncStatus.CANCEL")) {
                    initBalanceView();
                }
            }
        }
    };

    /**
     * These views are assigned in initView and filled by setLastTransactionView.
     */
    private TextView textViewAccount, textViewCategory, textViewComment, textViewDate;
    private LinearLayout bottomPanel;
    private View top;

    private void setLastTransactionView() {
        Transaction transaction = DBAdapter.getInstance().getRecentTransaction();
        // When the debug constant is set, the panel is hidden even if a transaction exists.
        if (!Constants.DEBUG_HIDE_BOTTOM_LAYOUT) {
            if (transaction != null) {
                bottomPanel.setVisibility(View.VISIBLE);
                AccountInfo account = DBAdapter.getInstance().getAccountBy(transaction.getAccountId());
                CurrencyInfo currency = DBAdapter.getInstance().getCurrencyBy(transaction.getAccountId(), transaction.getCurrencyId());
                textViewCategory.setText(TransactionUtil.getRightValue(transaction, currency, getActivity()));
                textViewAccount.setText(TransactionUtil.getLeftValue(transaction, account, getActivity()));
                // INVISIBLE keeps the comment's space in the layout, so the panel does not change
                // height.
                if (TextUtils.isEmpty(transaction.getDescription())) {
                    textViewComment.setVisibility(View.INVISIBLE);
                } else {
                    textViewComment.setText(transaction.getDescription());
                    textViewComment.setVisibility(View.VISIBLE);
                }
                // Date(long) takes milliseconds since the epoch, so getDateUnix is treated as
                // milliseconds here.
                Date date = new Date(transaction.getDateUnix());
                textViewDate.setText(UIHelper.getFormatedDate2(getActivity(), date));
            } else {
                bottomPanel.setVisibility(View.GONE);
            }
        } else {
            bottomPanel.setVisibility(View.GONE);

        }
    }


}
