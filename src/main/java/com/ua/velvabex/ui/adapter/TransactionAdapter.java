/*
 * Groups transactions by calendar day and feeds them to an expandable list, with one group per day
 * and the newest day first. The constructor builds the day map and a sorted key list once. Group
 * views show the formatted date, and child views show the account, the direction and the
 * counterpart, along with the amount in one or two currencies and an optional description.
 * Accounts and currencies are read through DBAdapter while each row is bound, and the adapter is
 * opened and closed around every lookup.
 */
package com.ua.velvabex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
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

public class TransactionAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private final DBAdapter mDbAdapter;
	private final LayoutInflater mInflater;
	private final int mIncomeColor;
	private final int mExpenceColor;
	private final int mTransferColor;

	/**
	 * Day keys in display order; a group position indexes this list, and the key is then used to
	 * find that day's transactions in values.
	 */
	private final List<Long> keys;
	private final HashMap<Long, List<Transaction>> values = new HashMap<Long, List<Transaction>>();

	public TransactionAdapter(Context context, List<Transaction> trans) {
		mContext = context;
		mDbAdapter = new DBAdapter(mContext);
		mInflater = LayoutInflater.from(mContext);

		Resources r = context.getResources();
		mIncomeColor = r.getColor(R.color.incomeColor);
		mExpenceColor = r.getColor(R.color.expenceColor);
		mTransferColor = r.getColor(R.color.transferColor);

		List<Transaction> dayTransactions;
		final Calendar calendar = Calendar.getInstance();
		long time;
		// Each timestamp is cut down to local midnight in the default time zone, so a transaction
		// at 14:35:12.250 and one at 09:00 on the same day share one key and one list, kept in
		// input order.
		for (Transaction transaction : trans) {

			time = transaction.getDateUnix();

			calendar.setTimeInMillis(time);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			time = calendar.getTimeInMillis();

			dayTransactions = values.get(time);
			if (dayTransactions == null) {
				dayTransactions = new ArrayList<Transaction>();
				values.put(time, dayTransactions);
			}
			dayTransactions.add(transaction);

		}

		// Sorting ascending and then reversing puts the latest midnight at position 0. Keys come
		// from values itself, so every lookup by key finds a list.
		keys = new ArrayList<Long>(values.keySet());
		Collections.sort(keys);
		Collections.reverse(keys);
	}

	@Override
	public Transaction getChild(int groupPosition, int childPosition) {
		// The group position is resolved to its day key first, then the child position indexes
		// that day's list.
		return values.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0, and hasStableIds returns false, so the list tracks rows by position.
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return values.get(getGroup(groupPosition)).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ChildHolder mHolder;

		// A new row is inflated only when there is no recycled view; its TextViews are cached in
		// the tag so later binds skip findViewById.
		if (convertView == null) {
			mHolder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.row_transaction_child,
					parent, false);

			mHolder.left = (TextView) convertView.findViewById(R.id.left);
			mHolder.right = (TextView) convertView.findViewById(R.id.right);

			mHolder.comments = (TextView) convertView
					.findViewById(R.id.comments);

			convertView.setTag(mHolder);

		} else {

			mHolder = (ChildHolder) convertView.getTag();

		}

		// get current transaction
		final Transaction transaction = getChild(groupPosition, childPosition);

		// get account and currency
		mDbAdapter.open();
		// Both lookups share one open/close; the currency is found by the pair of account id and
		// currency id.
		final AccountInfo account = mDbAdapter.getAccountBy(transaction.getAccountId());
		final CurrencyInfo currency = mDbAdapter.getCurrencyBy(transaction.getAccountId(), transaction.getCurrencyId());
		mDbAdapter.close();

		mHolder.right.setText(getRightValue(transaction, currency));
		mHolder.left.setText(getLeftValue(transaction, account));

		// Hiding with GONE collapses the space; the else branch must set VISIBLE because a
		// recycled row may arrive hidden.
		if (TextUtils.isEmpty(transaction.getDescription())) {
			mHolder.comments.setVisibility(View.GONE);
		} else {
			mHolder.comments.setText(transaction.getDescription());
			mHolder.comments.setVisibility(View.VISIBLE);
		}

		if (transaction.isPlan()) {
			// A zero-length animation from 0.5 to 0.5 alpha, kept after it ends, leaves the whole
			// row at half opacity.
			AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
										// ends
			convertView.startAnimation(alpha);
		} else {
			// recycled rows may still carry the dimming of a planned transaction
			convertView.clearAnimation();
		}

		return convertView;
	}

	@Override
	public Long getGroup(int groupPostition) {
		return keys.get(groupPostition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder mHolder;

		if (convertView == null) {

			mHolder = new GroupHolder();
			convertView = mInflater.inflate(R.layout.row_transaction_group,
					parent, false);

			mHolder.groupView = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(mHolder);

		} else {

			mHolder = (GroupHolder) convertView.getTag();

		}

		// The key is the midnight in millis computed in the constructor.
		final Date date = new Date(keys.get(groupPosition));
		mHolder.groupView.setText(UIHelper.getFormatedDate(mContext, date));

		return convertView;
	}

	/**
	 * Builds account name, a coloured arrow and the counterpart: the category for expense and
	 * income, or the destination account for a transfer, which needs its own database round trip.
	 * Other types leave only the account name, and a null account starts the text at the arrow.
	 */
	private CharSequence getLeftValue(Transaction mTransaction, AccountInfo account) {

		final SpannableStringBuilder leftStringBuilder = new SpannableStringBuilder();

		if (account != null) {
			leftStringBuilder.append(account.getName());
		}

		if (mTransaction != null) {
			switch (mTransaction.getType()) {
			case Transaction.TransactionType.EXPENSE:
				leftStringBuilder.append(UIHelper.formatText(" \u2192 ", mExpenceColor));
				leftStringBuilder.append(mTransaction.getCategoryFullName());

				break;
			case Transaction.TransactionType.INCOME:
				leftStringBuilder.append(UIHelper.formatText(" \u2190 ", mIncomeColor));
				leftStringBuilder.append(mTransaction.getCategoryFullName());

				break;
			case Transaction.TransactionType.TRANSFER:
				leftStringBuilder.append(UIHelper.formatText(" \u2192 ", mTransferColor));

				// get account
				mDbAdapter.open();
				final AccountInfo transAccInfo = mDbAdapter
						.getAccountBy(mTransaction.getTransAccountId());
				mDbAdapter.close();

				if (transAccInfo != null) {
					leftStringBuilder.append(transAccInfo.getName());
				}

				break;
			}
		}

		return leftStringBuilder;
	}

	/**
	 * Returns empty text when the transaction or its currency is null. Expense and income print
	 * the total and the short currency name in the type colour.
	 */
	private CharSequence getRightValue(Transaction mTransaction, CurrencyInfo currency) {

		final SpannableStringBuilder rightStringBuilder = new SpannableStringBuilder();

		if (mTransaction != null && currency != null) {

			switch (mTransaction.getType()) {
			case Transaction.TransactionType.EXPENSE:
				rightStringBuilder.append(UIHelper.formatCurrency(mTransaction.getTotal(), mExpenceColor));
				rightStringBuilder.append(UIHelper.formatText(" " + currency.getShortname(), mExpenceColor));
				break;
			case Transaction.TransactionType.INCOME:
				rightStringBuilder.append(UIHelper.formatCurrency(mTransaction.getTotal(), mIncomeColor));
				rightStringBuilder.append(UIHelper.formatText(" " + currency.getShortname(), mIncomeColor));
				break;
			case Transaction.TransactionType.TRANSFER:

				// A same-currency transfer shows one black amount; otherwise the source amount, an
				// arrow and the received amount in the destination currency are shown.
				if (mTransaction.getCurrencyId() == mTransaction.getTransCurrencyId()) {
					rightStringBuilder.append(UIHelper.formatCurrency(mTransaction.getTotal(), Color.BLACK));
					rightStringBuilder.append(UIHelper.formatText(" " + currency.getShortname(), Color.BLACK));
				} else {

					mDbAdapter.open();
					// The destination currency is looked up by the destination account and
					// currency ids.
					final CurrencyInfo transCurrency = mDbAdapter
							.getCurrencyBy(mTransaction.getTransAccountId(), mTransaction.getTransCurrencyId());
					mDbAdapter.close();

					rightStringBuilder.append(UIHelper.formatCurrency(mTransaction.getTotal(), mExpenceColor));
					rightStringBuilder.append(UIHelper.formatText(" " + currency.getShortname(), mExpenceColor));

					rightStringBuilder.append(UIHelper.formatText(" \u2192 ", 
							mContext.getResources().getColor(R.color.transferColor)));
					
					rightStringBuilder.append(UIHelper.formatCurrency(mTransaction.getTransTotal(), mIncomeColor));
					rightStringBuilder.append(" ").append(UIHelper.formatText(transCurrency.getShortname(), mIncomeColor));

				}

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
	 * Cached views of one child row, kept in the row's tag.
	 */
	private static class ChildHolder {
		TextView left;
		TextView right;
		TextView comments;
	}

	private static class GroupHolder {
		TextView groupView;
	}

}
