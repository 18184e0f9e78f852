/*
 * Lists transactions grouped by local calendar day with the newest day first, and marks the header
 * of today's group. The constructor builds values keyed by day start plus a descending keys list,
 * and rows and headers are resolved from position to key to list. Row text comes from
 * TransactionUtil, using the account and currency fetched from DBAdapter at bind time. Planned
 * transactions are shown at half opacity.
 */
package com.ua.velvabex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.ua.velvabex.utils.TransactionUtil;
import com.ua.velvabex.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TransactionAdapter extends BaseExpandableListAdapter {
	/**
	 * Day start in milliseconds to that day's transactions, kept in input order.
	 */
	private final HashMap<Long, List<Transaction>> values = new HashMap<>();
	private final LayoutInflater mInflater;
	private final List<Long> keys;
	private final Context mContext;

	public TransactionAdapter(Context context, List<Transaction> transactions) {
		mContext = context;
		// Created once and reused for every group and child row.
		mInflater = LayoutInflater.from(context);

		Calendar calendar = Calendar.getInstance();
		for (Transaction t : transactions) {
			calendar.setTimeInMillis(t.getDateUnix());

			// Truncating to local midnight makes transactions at 08:00 and 23:59 on one date share
			// a single key.
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0); // 24-hour format

			List<Transaction> dayTransactions = values.get(calendar.getTimeInMillis());
			if (dayTransactions == null) {
				dayTransactions = new ArrayList<>();
				values.put(calendar.getTimeInMillis(), dayTransactions);
			}
			dayTransactions.add(t);
		}
		keys = new ArrayList<>(values.keySet());
		Collections.sort(keys);
		// Reversing the ascending sort makes position 0 the most recent day.
		Collections.reverse(keys);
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

			row = mInflater.inflate(R.layout.row_transaction_child, parent, false);
			holder.left = (TextView) row.findViewById(R.id.left);
			holder.right = (TextView) row.findViewById(R.id.right);
			holder.comments = (TextView) row.findViewById(R.id.comments);
			row.setTag(holder);
		} else {
			holder = (ChildHolder) row.getTag();
		}

		Transaction t = getChild(groupPosition, childPosition);
		// Looked up on every bind, so the rows show current account and currency data.
		AccountInfo account = DBAdapter.getInstance().getAccountBy(t.getAccountId());
		CurrencyInfo currency = DBAdapter.getInstance().getCurrencyBy(t.getAccountId(), t.getCurrencyId());

		holder.right.setText(TransactionUtil.getRightValue(t, currency, mContext));
		holder.left.setText(TransactionUtil.getLeftValue(t, account, mContext));

		// Both branches set visibility, so a recycled row does not keep a previous description.
		if (TextUtils.isEmpty(t.getDescription())) {
			holder.comments.setVisibility(View.GONE);
		} else {
			holder.comments.setText(t.getDescription());
			holder.comments.setVisibility(View.VISIBLE);
		}
		if(t.isPlan()) {
			// A zero-length 0.5-to-0.5 alpha animation with fillAfter holds planned rows half
			// transparent. clearAnimation restores full opacity on reuse.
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
		View row = convertView;
		if (row == null) {
			holder = new GroupHolder();

			row = mInflater.inflate(R.layout.row_transaction_group, parent, false);
			holder.groupView = (TextView) row.findViewById(R.id.date);
			holder.txtToday = (TextView) row.findViewById(R.id.txt_view_today);
			row.setTag(holder);
		} else {
			holder = (GroupHolder) row.getTag();
		}

		Long timestamp = getGroup(groupPosition);
		Date date = new Date(timestamp);
		holder.groupView.setText(UIHelper.getFormatedDate2(mContext, date));
		// isToday checks against the current date when the header binds, so the marker changes
		// only when the row is rebound. Both branches set visibility for recycled rows.
		if(DateUtils.isToday(date.getTime()))
			holder.txtToday.setVisibility(View.VISIBLE);
		else
			holder.txtToday.setVisibility(View.GONE);

		return row;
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
		TextView txtToday;
	}

	private static class  ChildHolder {
		TextView left;
		TextView right;
		TextView comments;
	}
}
