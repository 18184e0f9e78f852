/*
 * Expandable list of balances with three levels: groups, the accounts in each group, and each
 * account's balance per currency. The constructor loads every group's accounts and every account's
 * currency list from DBAdapter into the model objects before any row is drawn. A group header
 * shows the group name, a balance computed by the database and the default currency name. With one
 * group or fewer, the header is a blank layout and only the account rows carry content. Each
 * account row is a table built fresh on every bind, one TableRow per currency.
 */
package com.ua.velvabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.UIHelper;
import com.ua.velvabex.utils.Utils;

import java.util.List;

public class BalanceAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<GroupInfo> mGroupInfos;
    private final LayoutInflater mInflater;

    public BalanceAdapter(Context context, List<GroupInfo> groupInfoList) {
        mContext = context;
        mGroupInfos = groupInfoList;
        
        // The loading is eager: one database query per group and one per account, and the results
        // are stored into the GroupInfo and AccountInfo objects the caller passed in.
        for (GroupInfo groupInfo : mGroupInfos) {
        	List<AccountInfo> accountInfoList = DBAdapter.getInstance().getAccountInfoList(groupInfo);
        	groupInfo.setAccountInfoList(accountInfoList);
        	for (AccountInfo accountInfo : accountInfoList) {
        		accountInfo.setListCurrencyInfo(DBAdapter.getInstance().getCurrencyInfoList(accountInfo));
			}
		}

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public AccountInfo getChild(int groupPosition, int childPosition) {
        // Children come from the account list stored on the group by the constructor.
        return getGroup(groupPosition).getListAccountInfo().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getListAccountInfo().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.row_balance_child, parent, false);
            holder.accountName = (TextView) convertView.findViewById(R.id.balanceHeader);
            holder.currencyTable = (TableLayout) convertView.findViewById(R.id.currecyTable);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        
        AccountInfo accountInfo = getChild(groupPosition, childPosition);
        // The currency list is queried again at bind time, so the table shows the database state
        // when the row is drawn, not the list loaded in the constructor.
        List<CurrencyInfo> currencyInfoList = DBAdapter.getInstance().getCurrencyInfoList(accountInfo);
        holder.accountName.setText(accountInfo.getName());
        // A recycled row still holds the previous account's currency rows, so they are removed
        // before new ones are added.
        holder.currencyTable.removeAllViews();
        for (CurrencyInfo currencyInfo : currencyInfoList) {
        	TableRow tableRow = getCurrencyRow(currencyInfo, holder.currencyTable);
        	holder.currencyTable.addView(tableRow);
		}
        return convertView;
    }
    
    private TableRow getCurrencyRow(CurrencyInfo currencyInfo, TableLayout currencyTable) {
        // Inflating with the table as parent but without attaching keeps the TableRow layout
        // params; addView attaches it afterwards.
        TableRow row = (TableRow) mInflater.inflate(R.layout.row_balance_acount_child, currencyTable, false);
        TextView currencyValue = (TextView) row.findViewById(R.id.currencyValue);
        TextView currencyName = (TextView) row.findViewById(R.id.currencyName);
        currencyValue.setText(Utils.getColoredBalance(mContext, currencyInfo.getBalance()));
        currencyName.setText(currencyInfo.getShortname());
        
        return row;
    }

    @Override
    public GroupInfo getGroup(int groupPosition) {
        return mGroupInfos.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupInfos.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // The group count decides both which layout is inflated and whether binding happens. With
        // the blank layout the holder's views stay null, which is why binding below is guarded by
        // the same test.
        int groupCount = getGroupCount();
        if (convertView == null) {
            holder = new GroupHolder();
            // Example: a single group gets a blank header, so its accounts look like a plain list.
            if (groupCount <= 1) {
                convertView = mInflater.inflate(R.layout.blank_layout, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.row_balance_group, parent, false);
                holder.balanceHeader = (TextView) convertView.findViewById(R.id.balanceHeader);
                holder.balanceValue = (TextView) convertView.findViewById(R.id.balanceValue);
                holder.balanceName = (TextView) convertView.findViewById(R.id.balanceName);
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        if (groupCount > 1) {
			GroupInfo groupInfo = mGroupInfos.get(groupPosition);
			// A fresh balance query runs for each group header bind, and the result is labelled
			// with the default currency name from preferences.
			double balance = DBAdapter.getInstance().getBalanceFor(groupInfo);
			holder.balanceHeader.setText(groupInfo.getName());
			holder.balanceValue.setText(UIHelper.formatCurrency(balance));
			holder.balanceName.setText(SharedPreferanceHelper.getDefaultCurrencyName(mContext));
        }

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

    /**
     * Header views. They are set only when the real group layout is inflated.
     */
    private static class GroupHolder {
        TextView balanceHeader;
        TextView balanceValue;
        TextView balanceName;
    }

    /**
     * Views for an account row: its name and the table that holds its currency rows.
     */
    private static class ChildHolder {
        TableLayout currencyTable;
        TextView accountName;
    }

}
