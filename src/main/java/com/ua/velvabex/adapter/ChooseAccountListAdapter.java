/*
 * Account picker shown as an expandable list. The constructor loads each group's accounts and
 * their currency lists from DBAdapter and drops accounts whose name does not contain the filter,
 * ignoring case. It then builds the groups. If more than 10 accounts remain, they are grouped
 * under their group id; otherwise each account becomes its own group, keyed by its account id. A
 * header with no children stands for one account, and tapping it returns that account's id. Other
 * headers expand or collapse. Tapping a child returns the child's id through setResult with
 * AccountListActivity.RESULT_CODE and then finishes the activity.
 */
package com.ua.velvabex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.AccountListActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ChooseAccountListAdapter extends BaseExpandableListAdapter {
    /**
     * Group key to the accounts under it. A key is either a group id or an account id, depending
     * on the account count.
     */
    private final HashMap<Long, List<AccountInfo>> values = new HashMap<Long, List<AccountInfo>>();
    /**
     * Display name for each key; the number of entries is the group count.
     */
    private HashMap<Long, String> valuesGroup = new HashMap<Long, String>();
    /**
     * For each key, the id of the first account added under it. A header tap returns this id when
     * the header has no children.
     */
    private HashMap<Long, Long> valueGroupId = new HashMap<Long, Long>();
    private HashMap<Long, GroupInfo> valuesGroupInfo = new HashMap<Long, GroupInfo>();
    private final long currentAccountId;
    private final LayoutInflater mInflater;
    /**
     * Keys in insertion order; the index in this list is the group position.
     */
    private final List<Long> keys;
    private List<AccountInfo> mAccountInfos;
    private List<AccountInfo> unfilteredAccounts;
    /**
     * Accounts left after filtering. This count chooses between grouping modes, using the
     * threshold of 10.
     */
    private int countAccounts;
    private Activity activity;

    public ChooseAccountListAdapter(Activity activity, List<GroupInfo> groupInfos, long currentAccountId, String filter) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.currentAccountId = currentAccountId;
        keys = new LinkedList<Long>();
        countAccounts = 0;
        mAccountInfos = new LinkedList<AccountInfo>();
        for (GroupInfo groupInfo : groupInfos) {
                valuesGroupInfo.put(groupInfo.getId(), groupInfo);
                List<AccountInfo> accInfo = DBAdapter.getInstance().getAccountInfoListForCategory(groupInfo);
                unfilteredAccounts = accInfo;
                groupInfo.setAccountInfoList(accInfo);
                for (AccountInfo accountInfo : accInfo) {
                    accountInfo.setListCurrencyInfo(DBAdapter.getInstance().getCurrencyInfoList(accountInfo));
                }
                // This counts every loaded account. The filter loop below subtracts the ones it
                // removes.
                countAccounts += accInfo.size();
            mAccountInfos.addAll(accInfo);
        }
        unfilteredAccounts = new LinkedList<AccountInfo>();
        // The loop walks this copy while removing from mAccountInfos, so the list being iterated
        // is never changed during iteration.
        unfilteredAccounts.addAll(mAccountInfos);
        for (AccountInfo acc : unfilteredAccounts) {
            // An empty filter keeps every account. A non-empty filter also removes accounts with
            // no name. For example, the filter "CARD" keeps "Visa card".
            if (!TextUtils.isEmpty(filter) && (acc.getName() == null || !(acc.getName().toLowerCase()).contains(filter.toLowerCase()))) {
                mAccountInfos.remove(acc);
                countAccounts--;
            }
        }
        for (AccountInfo acc : mAccountInfos) {
            // With more than 10 accounts they are grouped by their group, otherwise each account is its own group
            long key = (countAccounts > 10) ? acc.getGroupInfoListId() : 0;
            // A group id of 0 or -1 means the account has no group, so it falls back to its own
            // account id and gets a header of its own.
            if (key == 0 || key == -1) {
                key = acc.getId();
            }
            List<AccountInfo> listForKey = values.get(key);

            if (listForKey == null) {
                listForKey = new ArrayList<AccountInfo>();
                values.put(key, listForKey);
                if (!valuesGroup.containsKey(key)) {
                    valueGroupId.put(key, acc.getId());
                    // A key that is a group id takes the group's name; an account's own key takes
                    // the account's name.
                    if (countAccounts > 10 && key == acc.getGroupInfoListId())
                        valuesGroup.put(key, valuesGroupInfo.get(key).getName());
                    else
                        valuesGroup.put(key, acc.getName());
                    keys.add(key);
                }
            }

            listForKey.add(acc);
        }

    }

    @Override
    public AccountInfo getChild(int groupPosition, int childPosition) {
        return values.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With 10 or fewer accounts, each group holds one account and reports 0 children, so the
        // header acts as the account. Example: a grouped list of 12 with a one-account group still
        // shows that child.
        return (countAccounts <= 10 && values.get(getGroup(groupPosition))
                .size() == 1) ? 0 : values.get(getGroup(groupPosition)).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.item_child_category_list, parent, false);
            holder.accountName = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        final AccountInfo accountInfo = getChild(groupPosition, childPosition);
        holder.accountName.setText(accountInfo.getName());
        // The listener is set again on each bind, because recycled views must capture the account
        // now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long id = accountInfo.getId();
                Intent intent = new Intent();
                intent.putExtra(AccountListActivity.ACCOUNT_ID, id);
                activity.setResult(AccountListActivity.RESULT_CODE, intent);
                activity.finish();
            }
        });

        // The account the picker was opened with is marked selected; how it looks depends on the
        // layout.
        holder.accountName.setSelected(accountInfo.getId() == currentAccountId);

        return convertView;
    }

    @Override
    public Long getGroup(int groupPosition) {
        return keys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return valuesGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = mInflater.inflate(R.layout.item_category_list, parent, false);
            holder.groupView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        String name = valuesGroup.get(keys.get(groupPosition));
        
        holder.groupView.setText(name);
        // The position is stored on the view so the click handler can read which group it belongs
        // to.
        holder.groupView.setTag(groupPosition);
        holder.groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = (Integer) v.getTag();
                // No children means the header stands for a single account, so its stored account
                // id is returned at once.
                if (getChildrenCount(groupPosition) == 0) {
                    Intent intent = new Intent();
                    intent.putExtra(AccountListActivity.ACCOUNT_ID, valueGroupId.get(keys.get(position)));
                    activity.setResult(AccountListActivity.RESULT_CODE, intent);
                    activity.finish();
                } else {
                    ExpandableListView lw = (ExpandableListView) parent;
                    if (lw.isGroupExpanded(position)) {
                        lw.collapseGroup(position);
                    } else {
                        lw.expandGroup(position);
                    }
                }
            }
        });
        // A header is marked selected when the first account under its key is the current one.
        holder.groupView.setSelected(valueGroupId.get(keys.get(groupPosition)) == currentAccountId);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupHolder {
        TextView groupView;
    }

    private static class ChildHolder {
        TextView accountName;
    }

}
