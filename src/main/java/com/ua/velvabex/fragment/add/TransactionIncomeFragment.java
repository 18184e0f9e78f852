/*
 * Builds the form for adding or editing an income transaction. It follows the same path as the
 * expense form, except that onCreateView both inflates and fills the widgets, categories are
 * resolved with getCategory, and a failed amount evaluation is logged. Account, category, date and
 * comments come from fields inherited from TransactionBaseFragment. getTransaction either updates
 * mTransaction in place or creates it, and the target-account fields are always zero.
 */
package com.ua.velvabex.fragment.add;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.CategoryListActivity;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;

import java.util.Calendar;

public class TransactionIncomeFragment extends TransactionBaseFragment {

	private Button mBtnDate;
	private Spinner mSpCurrency;
	private EditText mEdtAmount;
	private CheckBox mCbPlan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The widgets are looked up and filled before the view is returned, because nothing in
		// this class runs in onViewCreated.
		final View view = inflater.inflate(
				R.layout.add_transaction_income_fragment, null);
		initUI(view);
		init();
		return view;
	}

	/**
	 * The type is set first, and the currency spinner prefers the edited transaction's currency,
	 * or 0 when creating. A stored total of 0 keeps the amount field empty.
	 */
	private void init() {
		currentType = Transaction.TransactionType.INCOME;
		setCurrencies(mSpCurrency, accountInfo,
				(mTransaction == null ? 0 : mTransaction.getCurrencyId()));
		updateDate(mBtnDate, mCbPlan);
		if (mTransaction != null) {
			mCbPlan.setChecked(mTransaction.isPlan());
			if (mTransaction.getTotal() != 0) {
				setAmount(mEdtAmount, mTransaction.getTotal());
			}
			mEdtComments.setText(mTransaction.getDescription());
		}
		mEdtAmount.requestFocus();

		showKeyboard(mEdtAmount);
		fillBase();
	}

	/**
	 * On success the evaluated value replaces the typed expression in the field. A failure is
	 * logged at debug level under TAG and leaves isDouble false.
	 */
	private boolean canBeSave() {
		String txt = mEdtAmount.getText().toString();
		boolean isDouble = false;
		if (!TextUtils.isEmpty(txt)) {
			try {
				double d = calcExpression(txt);
				setAmount(mEdtAmount, d);
				isDouble = true;
			} catch (Exception ex) {
				Log.d(TAG, "canBeSave();", ex);
			}
		}
		// The -1 values are the "not chosen" sentinels for account, category and spinner position.
		// All of them must be set, together with a date and a valid amount.
		return (accountId != -1 && categoryId != -1
				&& mSpCurrency.getSelectedItemPosition() != -1
				&& mCalendar != null && isDouble);
	}

	@Override
	public Transaction getTransaction(boolean check) {
		// Passing check false skips validation, so an unparsable or empty amount becomes 0.
		if (check && !canBeSave()) {
			return null;
		}
		// A null accountInfo yields account id 0.
		final long accountId = (accountInfo != null ? accountInfo.getId() : 0);
		fixAmount(mEdtAmount);
		String txtAmount = mEdtAmount.getText().toString();
		double amount = 0;
		if (!TextUtils.isEmpty(txtAmount)) {
			try {
				amount = Double.valueOf(txtAmount);
			} catch (NumberFormatException e) {
				// an unfinished expression (the state saved while typing) is no amount yet
			}
		}

		final CurrencyInfo currency = (CurrencyInfo) mSpCurrency
				.getSelectedItem();
		final long currencyId = (currency != null ? currency.getId() : 0);
		long categoryId = 0;
		String categoryName = null;
		// An unknown category id leaves category 0 and a null name on the transaction.
		final Category c = getCategory(this.categoryId, Transaction.TransactionType.INCOME);
		if (c != null) {
			categoryId = c.getId();
			categoryName = c.getFullName();
		}
		final String comments = mEdtComments.getText().toString();
		final boolean isPlan = mCbPlan.isChecked();

		// The edited object is changed in place and returned, so it is the same instance on every
		// call.
		if (mTransaction != null) {
			mTransaction.setDateUnix(mCalendar.getTime());
			mTransaction.setCategoryId(categoryId);
			mTransaction.setCategoryFullName(categoryName);
			mTransaction.setComments(comments);
			mTransaction.setPlan(isPlan);
			mTransaction.setType(Transaction.TransactionType.INCOME);
			mTransaction.setAccountId(accountId);
			mTransaction.setCurencyId(currencyId);
			mTransaction.setTotal(amount);
			// Target-account data is cleared because income uses a single account.
			mTransaction.setTransAccountId(0);
			mTransaction.setTransTotal(0);
			mTransaction.setTransCurencyId(0);
		} else {
			// A new transaction gets id -1 and its date in seconds, the millisecond value divided
			// by 1000.
			mTransaction = new Transaction(-1,
					mCalendar.getTimeInMillis() / 1000, categoryId,
					categoryName, comments, isPlan, Transaction.TransactionType.INCOME,
					amount, accountId, currencyId, 0, 0, 0, null);
		}
		return mTransaction;
	}

	private void initUI(View v) {
		initBaseUI(v);
		mBtnDate = (Button) v.findViewById(R.id.date);
		txtCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The category list is limited to income categories and receives the current id.
				// Its result comes back under REQUEST_CODE.
				Intent intent = new Intent(getActivity(),
						CategoryListActivity.class).putExtra(
						CategoryListActivity.TYPE, Transaction.TransactionType.INCOME).putExtra(
						CategoryListActivity.CURRENT_ID, categoryId);
				startActivityForResult(intent, CategoryListActivity.REQUEST_CODE);
			}
		});
		// These lookups can follow the listener setup because the widgets are only read later, in
		// init.
		mSpCurrency = (Spinner) v.findViewById(R.id.currency);
		mEdtAmount = (EditText) v.findViewById(R.id.amount);
		mEdtComments = (AutoCompleteTextView) v.findViewById(R.id.comments);
		mCbPlan = (CheckBox) v.findViewById(R.id.plan);

		mBtnDate.setOnClickListener(mDateClickListener);
		v.findViewById(R.id.btn_save).setOnClickListener(mSaveClickListener);
		mEdtAmount.setOnEditorActionListener(mEditorActionListener);
		setAdapter();
	}

	private final View.OnClickListener mDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final DatePickerDialog picker = new DatePickerDialog(getActivity(),
					mDateSetListener, mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			picker.show();
		}
	};

	/**
	 * Only the calendar date is changed, since the zero-based month matches Calendar.MONTH.
	 * updateDate then refreshes the button and the plan checkbox.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate(mBtnDate, mCbPlan);
		}
	};

	@Override
	public void updateAfterChangeAccountInfo(boolean isTo) {
		// isTo is ignored. The currency spinner is rebuilt from the current accountInfo.
		setCurrencies(mSpCurrency, accountInfo,
				(mTransaction == null ? 0 : mTransaction.getCurrencyId()));
	}

	@Override
	public void saveClick() {
		// On failure, only an empty amount is flagged. Other missing fields give no visible error
		// here.
		if (canBeSave()) {
			doSave();
			getActivity().finish();
		} else {
			if (TextUtils.isEmpty(mEdtAmount.getText().toString())) {
				mEdtAmount.setError(getResources().getString(
						R.string.errorFillField));
			}
		}
	}
}
