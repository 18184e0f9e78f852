/*
 * Shows transactions grouped by calendar day, earliest day first. Each group header shows the
 * date, and each child row shows the account, category or target account, the amounts and the
 * description. The constructor buckets the given list into values keyed by local day start and
 * sorts those keys, and every later lookup goes from position to keys to values. Rows read account
 * and currency details from DBAdapter each time they bind, and planned transactions are drawn at
 * half opacity.
 */
package com.ua.velvabex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
	
	/**
	 * Day start in milliseconds to the transactions dated that day, kept in input order.
	 */
	private final HashMap<Long, List<Transaction>> values = new HashMap<>();
	private final List<Long> keys;
	private final Context mContext;
	
	public PlanAdapter(Context context, List<Transaction> transactions) {
		mContext = context;

		Calendar calendar = Calendar.getInstance();
		for (Transaction t : transactions) {
			calendar.setTimeInMillis(t.getDateUnix());

			// Clearing the time fields turns any moment into the start of its day in the device's
			// default time zone. For example, 09:15 and 21:40 on the same date both become that
			// date's 00:00:00.000 and share one key.
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			
			List<Transaction> dayTransactions = values.get(calendar.getTimeInMillis());
			if (dayTransactions == null) {
				dayTransactions = new ArrayList<>();
				values.put(calendar.getTimeInMillis(), dayTransactions);
			}
			dayTransactions.add(t);
		}
		
		// The ascending sort puts the oldest day at position 0.
		keys = new ArrayList<>(values.keySet());
		Collections.sort(keys);
	}	

	@Override
	public Transaction getChild(int groupPosition, int childPosition) {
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ChildHolder holder;
		View row = convertView;
		if (row == null) {
			holder = new ChildHolder();

			LayoutInflater mInflater = LayoutInflater.from(mContext);
			row = mInflater.inflate(R.layout.row_transaction_child, parent, false);
			holder.left = (TextView) row.findViewById(R.id.left);
			holder.right = (TextView) row.findViewById(R.id.right);
			holder.comments = (TextView) row.findViewById(R.id.comments);
			row.setTag(holder);
		} else {
			holder = (ChildHolder) row.getTag();
		}
		
		Transaction t = getChild(groupPosition, childPosition);		
		// Looked up on every bind. A null account just drops the name from the left text, and a
		// null currency leaves the right text empty.
		AccountInfo account = DBAdapter.getInstance().getAccountBy(t.getAccountId());
		CurrencyInfo currency = DBAdapter.getInstance().getCurrencyBy(t.getAccountId(), t.getCurrencyId());
		
		holder.right.setText(getRightValue(t, currency));
		holder.left.setText(getLeftValue(t, account));
		// Both branches set visibility, so a recycled row that showed a description does not keep
		// it for a transaction without one.
		if (TextUtils.isEmpty(t.getDescription())) {
			holder.comments.setVisibility(View.GONE);
		} else {
			holder.comments.setVisibility(View.VISIBLE);
			holder.comments.setText(t.getDescription());
		}
		if(t.isPlan()) {
			// A zero-length animation from 0.5 to 0.5 alpha with fillAfter holds the row at half
			// opacity. clearAnimation in the other branch removes it when a recycled row binds a
			// transaction that is not planned.
			AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
	        alpha.setDuration(0);
	        alpha.setFillAfter(true);
	        row.startAnimation(alpha);
		} else {
			row.clearAnimation();
		}
		return row;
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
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
		
		Long timestamp = getGroup(groupPosition);
		// The group key is the day's start in milliseconds, so the header shows that day's date.
		Date date = new Date(timestamp);
		holder.groupView.setText(UIHelper.getFormatedDate2(mContext, date));

		return convertView;
	}
	
	/**
	 * Builds the account name followed by a type-coloured arrow: a right arrow to the category for
	 * an expense, a left arrow from the category for an income, and a right arrow to the target
	 * account for a transfer. A missing account or target, or any other type, drops that part.
	 */
	private CharSequence getLeftValue(Transaction t, AccountInfo account) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		if (account != null) {
			builder.append(account.getName());
		}
		
		if (t != null) {
			switch (t.getType()) {
				case Transaction.TransactionType.EXPENSE:
					builder.append(UIHelper.formatText(" \u2192 ", mContext.getResources().getColor(R.color.expenseColor)));
					builder.append(t.getCategoryFullName());				
					break;
				case Transaction.TransactionType.INCOME:
					builder.append(UIHelper.formatText(" \u2190 ", mContext.getResources().getColor(R.color.incomeColor)));
					builder.append(t.getCategoryFullName());				
					break;
				case Transaction.TransactionType.TRANSFER:
					builder.append(UIHelper.formatText(" \u2192 ", mContext.getResources().getColor(R.color.transferColor)));
					AccountInfo transAccount = DBAdapter.getInstance().getAccountBy(t.getTransAccountId());
					if (transAccount != null) {
						builder.append(transAccount.getName());					
					}
					break;
			}			
		}
		return builder;
	}
	
	/**
	 * Builds the amount and currency short name, coloured by type, or an empty text when the
	 * transaction or its currency is null.
	 */
	private CharSequence getRightValue(Transaction t, CurrencyInfo currency) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		if (t != null && currency != null) {
			switch (t.getType()) {
				case Transaction.TransactionType.EXPENSE:
					builder.append(UIHelper.formatCurrency(t.getTotal(), mContext.getResources().getColor(R.color.expenseColor)));
					builder.append(UIHelper.formatText(" " + currency.getShortname(), mContext.getResources().getColor(R.color.expenseColor)));
					break;
				case Transaction.TransactionType.INCOME:
					builder.append(UIHelper.formatCurrency(t.getTotal(), mContext.getResources().getColor(R.color.incomeColor)));
					builder.append(UIHelper.formatText(" " + currency.getShortname(), mContext.getResources().getColor(R.color.incomeColor)));
					break;
				case Transaction.TransactionType.TRANSFER:
					// A same-currency transfer shows one black amount. Across currencies, it shows
					// the source total in the expense colour, an arrow, then transTotal and the
					// target currency in the income colour.
					if (t.getCurrencyId() == t.getTransCurrencyId()) {
						builder.append(UIHelper.formatCurrency(t.getTotal(), Color.BLACK));
						builder.append(UIHelper.formatText(" " + currency.getShortname(), Color.BLACK));
					} else {
						CurrencyInfo transCurrency = DBAdapter.getInstance().getCurrencyBy(t.getTransAccountId(), t.getTransCurrencyId());
						builder.append(UIHelper.formatCurrency(t.getTotal(), mContext.getResources().getColor(R.color.expenseColor)));
						builder.append(UIHelper.formatText(" " + currency.getShortname(), mContext.getResources().getColor(R.color.expenseColor)));
						builder.append(UIHelper.formatText(" \u2192 ", mContext.getResources().getColor(R.color.transferColor)));
						builder.append(UIHelper.formatCurrency(t.getTransTotal(), mContext.getResources().getColor(R.color.incomeColor)));
						builder.append(UIHelper.formatText(" " + transCurrency.getShortname(), mContext.getResources().getColor(R.color.incomeColor)));
					}
					break;
			}
		}
		return builder;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class GroupHolder {
		TextView groupView;
	}
	
	private class ChildHolder {
		TextView left;
		TextView right;
		TextView comments;
	}
}
