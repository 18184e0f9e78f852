/*
 * Shows transactions in an expandable list grouped by calendar day, with one group per day in
 * ascending order and that day's transactions as its children. The constructor cuts each
 * transaction's timestamp back to midnight, buckets the transactions in a map under that key and
 * keeps the keys sorted, so a group position indexes into the keys and a child position indexes
 * into that key's bucket. Each child bind looks up the transaction's account and currency in the
 * database and builds two styled strings. The left one shows the account, a colored arrow and the
 * category or target account, and the right one shows the colored amount with the currency short
 * name. Planned transactions are drawn at half opacity.
 */
package com.ua.velvabex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlanAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final DBAdapter mDbAdapter;

    /**
     * Maps a day's start time in milliseconds to that day's transactions, kept in input order.
     */
    private final HashMap<Long, List<Transaction>> values = new HashMap<>();
    /**
     * Holds the same day keys as values, sorted ascending, so the group at position 0 is the
     * earliest day.
     */
    private final List<Long> keys;

    public PlanAdapter(Context context, List<Transaction> plansList) {
        mContext = context;
        // Not opened here; every query in the bind methods opens and closes it around itself.
        mDbAdapter = new DBAdapter(mContext);

        // Group transactions by the start of their day
        Calendar calendar = Calendar.getInstance();
        // Example: a transaction at 14:35:20.500 becomes 00:00:00.000 of the same day in the
        // device's default time zone, so one at 09:00 and another at 23:59 on that day share a
        // key.
        for (Transaction plan : plansList) {
            long planDate = plan.getDateUnix();
            calendar.setTimeInMillis(planDate);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            long timeInMillis = calendar.getTimeInMillis();
            // The long key is boxed to Long, which matches the map's key type; an empty input list
            // leaves keys empty and the list with no groups.
            List<Transaction> list = values.get(timeInMillis);

            if (list == null) {
                list = new ArrayList<>();
                values.put(calendar.getTimeInMillis(), list);
            }
            list.add(plan);
        }
        keys = new ArrayList<>(values.keySet());
        Collections.sort(keys);
    }

    @Override
    public Transaction getChild(int groupPosition, int childPosition) {
        // getGroup returns a day key that was taken from values, so the bucket lookup finds a
        // list.
        return values.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return values.get(getGroup(groupPosition)).size();
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_transaction_child, parent, false);
            holder.left = (TextView) convertView.findViewById(R.id.left);
            holder.right = (TextView) convertView.findViewById(R.id.right);
            holder.comments = (TextView) convertView.findViewById(R.id.comments);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        Transaction transaction = getChild(groupPosition, childPosition);
        mDbAdapter.open();
        AccountInfo accountInfo = mDbAdapter.getAccountBy(transaction.getAccountId());
        // The currency is looked up by the pair of account id and currency id.
        CurrencyInfo currencyInfo = mDbAdapter.getCurrencyBy(transaction.getAccountId(), transaction.getCurrencyId());
        mDbAdapter.close();
        holder.right.setText(getRightValue(transaction, currencyInfo));
        holder.left.setText(getLeftValue(transaction, accountInfo));
        if (transaction.getDescription() != null) {
            holder.comments.setText(transaction.getDescription());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous transaction's
            // description.
            holder.comments.setText(null);
        }

        if (transaction.isPlan()) {
            // A zero-length animation from 0.5 to 0.5 alpha, with fill-after set, leaves the row
            // dimmed to half opacity.
            AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            convertView.startAnimation(alpha);
        } else {
            // Needed because a recycled row may still carry the dimming applied when it last
            // showed a plan.
            convertView.clearAnimation();
        }
        return convertView;
    }

    @Override
    public Long getGroup(int groupPosition) {
        return keys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return keys.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_transaction_group, parent, false);
            holder.groupView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The group key is already local midnight, so only the date part is meaningful when
        // formatted.
        Date date = new Date(keys.get(groupPosition));

        holder.groupView.setText(UIHelper.getFormatedDate(mContext, date));
        return convertView;
    }

    /**
     * Builds the account name, then a colored arrow and the destination: the category for expenses
     * and incomes, or the target account for transfers. A null account drops the name, and an
     * unlisted type leaves only the name.
     */
    private CharSequence getLeftValue(Transaction transaction, AccountInfo accountInfo) {
        SpannableStringBuilder leftStringBuilder = new SpannableStringBuilder();
        if (accountInfo != null) {
            leftStringBuilder.append(accountInfo.getName());
        }
        if (transaction != null) {
            switch (transaction.getType()) {
                case Transaction.TransactionType.EXPENSE:
                    leftStringBuilder.append(UIHelper.formatText(" \u2192 ", mContext.getResources().getColor(R.color.expenceColor)));
                    leftStringBuilder.append(transaction.getCategoryFullName());
                    break;
                case Transaction.TransactionType.TRANSFER:
                    leftStringBuilder.append(UIHelper.formatText(" \u2192 ", mContext.getResources().getColor(R.color.transferColor)));
                    // A transfer needs a second query to read the target account's name.
                    mDbAdapter.open();
                    AccountInfo transAccountInfo = mDbAdapter.getAccountBy(transaction.getTransAccountId());
                    mDbAdapter.close();


                    if (transAccountInfo != null) {
                        leftStringBuilder.append(transAccountInfo.getName());
                    }

                    break;
                case Transaction.TransactionType.INCOME:
                    leftStringBuilder.append(UIHelper.formatText(" \u2190 ", mContext.getResources().getColor(R.color.incomeColor)));
                    leftStringBuilder.append(transaction.getCategoryFullName());
                    break;
                default:
                    break;
            }
        }
        return leftStringBuilder;
    }

    /**
     * Returns an empty string when either argument is null, so a missing currency leaves the
     * amount blank.
     */
    private CharSequence getRightValue(Transaction transaction, CurrencyInfo currencyInfo) {
        SpannableStringBuilder rightStringBuilder = new SpannableStringBuilder();
        if (transaction != null && currencyInfo != null) {
            switch (transaction.getType()) {
                case Transaction.TransactionType.EXPENSE:
                    rightStringBuilder.append(UIHelper.formatCurrency(transaction.getTotal(), mContext.getResources().getColor(R.color.expenceColor)));
                    rightStringBuilder.append(UIHelper.formatText(" " + currencyInfo.getShortname(), mContext.getResources().getColor(R.color.expenceColor)));
                    break;
                case Transaction.TransactionType.TRANSFER:
                    // With the same currency on both sides, a single amount is shown in black;
                    // otherwise both sides are shown, e.g. total 100 in currency A and transTotal
                    // 2700 in currency B give "100 A → 2700 B", with the first part in the expense
                    // color and the second in the income color.
                    if (transaction.getCurrencyId() == transaction.getTransCurrencyId()) {
                        rightStringBuilder.append(UIHelper.formatCurrency(transaction.getTotal(), Color.BLACK));
                        rightStringBuilder.append(UIHelper.formatText(" " + currencyInfo.getShortname(), Color.BLACK));
                    } else {
                        mDbAdapter.open();
                        // The target currency is looked up by the target account id and the target
                        // currency id.
                        CurrencyInfo transCurrencyInfo = mDbAdapter.getCurrencyBy(transaction.getTransAccountId(), transaction.getTransCurrencyId());
                        mDbAdapter.close();

                        rightStringBuilder.append(UIHelper.formatCurrency(transaction.getTotal(), mContext.getResources().getColor(R.color.expenceColor)));
                        rightStringBuilder.append(UIHelper.formatText(" " + currencyInfo.getShortname(), mContext.getResources().getColor(R.color.expenceColor)));
                        rightStringBuilder.append(UIHelper.formatText(" \u2192 ", mContext.getResources().getColor(R.color.transferColor)));
                        rightStringBuilder.append(UIHelper.formatCurrency(transaction.getTransTotal(), mContext.getResources().getColor(R.color.incomeColor)));
                        rightStringBuilder.append(UIHelper.formatText(" " + transCurrencyInfo.getShortname(), mContext.getResources().getColor(R.color.incomeColor)));
                    }
                    break;
                case Transaction.TransactionType.INCOME:
                    rightStringBuilder.append(UIHelper.formatCurrency(transaction.getTotal(), mContext.getResources().getColor(R.color.incomeColor)));
                    rightStringBuilder.append(UIHelper.formatText(" " + currencyInfo.getShortname(), mContext.getResources().getColor(R.color.incomeColor)));
                    break;
                default:
                    break;
            }
        }
        return rightStringBuilder;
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
     * Caches the date view of a group row, kept in the row's tag.
     */
    private class GroupHolder {
        TextView groupView;
    }

    /**
     * Caches the left, right and comment views of a child row, kept in the row's tag.
     */
    private class ChildHolder {
        TextView left;
        TextView right;
        TextView comments;
    }
}
