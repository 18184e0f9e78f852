/*
 * Feeds an expandable list of balance groups, where each group expands into its accounts and each
 * account shows one table row per currency balance. The constructor opens the database once and
 * attaches an account list to every group and a currency list to every account, so getChild and
 * getChildrenCount read only those in-memory lists. The row views query the database again on
 * every bind: group rows fetch the group's total, and child rows refetch the account's currencies.
 * Each of those queries opens and closes the one shared DBAdapter around it, and view holders kept
 * in each row's tag let recycled rows skip repeated view lookups.
 */
package com.ua.velvabex.ui.adapter;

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
    private final DBAdapter mDbAdapter;
    private final List<GroupInfo> mGroupInfos;
    /**
     * Resolved once in the constructor and reused as the text color for every group's balance.
     */
    private final int mColor;

    public BalanceAdapter(Context context, List<GroupInfo> groupInfoList) {
        super();
        mContext = context;
        // The caller's list is kept as is, not copied, so later changes to that list change what
        // getGroupCount and getGroup report.
        mGroupInfos = groupInfoList;
        mDbAdapter = new DBAdapter(mContext);
        mDbAdapter.open();
        // An empty group list makes this loop do nothing and leaves the adapter with zero groups.
        for (GroupInfo group : groupInfoList) {
            List<AccountInfo> accountInfoList = mDbAdapter.getAccountInfoList(group);
            group.setAccountInfoList(accountInfoList);
            for (AccountInfo account : accountInfoList) {
                List<CurrencyInfo> listCurrencyInfo = mDbAdapter.getCurrencyInfoList(account);
                account.setListCurrencyInfo(listCurrencyInfo);
            }
        }
        // Closed right after loading; every later query in this class reopens it for just that
        // call.
        mDbAdapter.close();
        mColor = mContext.getResources().getColor(R.color.balanceGroupColor);
    }
    @Override
    public AccountInfo getChild(int groupPosition, int childPosition) {
        // Reads the account list attached in the constructor, so an index past its end throws
        // IndexOutOfBoundsException.
        return getGroup(groupPosition).getListAccountInfo().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group gets id 0, which fits with hasStableIds returning false.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getListAccountInfo().size();
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if(convertView == null){
            holder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_balance_child, parent, false);
            holder.accountName = (TextView) convertView.findViewById(R.id.balanceHeader);
            holder.currencyTable = (TableLayout) convertView.findViewById(R.id.currecyTable);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        AccountInfo account = getChild(groupPosition, childPosition);
        mDbAdapter.open();
        // The currencies are read again from the database on each bind instead of from the list
        // set in the constructor, so the row shows the current stored values.
        List<CurrencyInfo> listCurrencyInfo = mDbAdapter.getCurrencyInfoList(account);
        mDbAdapter.close();
        holder.accountName.setText(account.getName());
        // A recycled row still holds the previous account's currency rows, and without this clear
        // the new rows would be appended after them.
        holder.currencyTable.removeAllViews();
        for (CurrencyInfo currencyInfo : listCurrencyInfo) {
            holder.currencyTable.addView(getCurrencyRow(currencyInfo));
        }
        return convertView;
    }

    private TableRow getCurrencyRow(CurrencyInfo currencyInfo){

        // Inflated with a null parent, so the layout params in the row's XML root are not applied
        // when it is inflated.
        TableRow tableRow = (TableRow) LayoutInflater.from(mContext).inflate(R.layout.row_balance_acount_child, null);

        TextView currencyValue = (TextView) tableRow.findViewById(R.id.currencyValue);
        TextView currencyName = (TextView) tableRow.findViewById(R.id.currencyName);

        currencyValue.setText(Utils.getColoredBalance(mContext, currencyInfo.getBalance()));
        currencyName.setText(currencyInfo.getShortname());

        return tableRow;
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
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = View.inflate(mContext, R.layout.row_balance_group, null);
            holder.balanceHeader = (TextView) convertView.findViewById(R.id.balanceHeader);
            holder.balanceValue = (TextView) convertView.findViewById(R.id.balanceValue);
            holder.balanceName = (TextView) convertView.findViewById(R.id.balanceName);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        GroupInfo group = mGroupInfos.get(groupPosition);
        mDbAdapter.open();
        // The group total is queried on every bind, so scrolling a group row back into view runs
        // another database query.
        double balance = mDbAdapter.getBalanceFor(group);
        mDbAdapter.close();

        holder.balanceHeader.setText(group.getName());
        holder.balanceValue.setText(UIHelper.formatCurrency(balance, mColor));
        // The total is labelled with the default currency name from shared preferences.
        holder.balanceName.setText(SharedPreferanceHelper.getDefaultCurrencyName(mContext));
        // A single group needs no header row
        if(getGroupCount() <= 1 && convertView instanceof ViewGroup){
            ((ViewGroup) convertView).removeAllViews();
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // The ids above are all 0, so they cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the three text views of a group row, stored in the row's tag by getGroupView.
     */
    private static class GroupHolder{
        TextView balanceHeader;
        TextView balanceValue;
        TextView balanceName;
    }

    /**
     * Caches the account name view and the currency table of a child row.
     */
    private static class ChildHolder{
        TextView accountName;
        TableLayout currencyTable;
    }
}
