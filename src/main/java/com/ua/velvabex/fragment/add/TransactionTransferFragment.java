/*
 * Builds the form for a transfer between two accounts, each side with its own currency spinner and
 * amount field. init fills the base fields and accounts first, then both currency spinners and,
 * when editing, the amounts and comments. A shared spinner listener disables and clears the target
 * amount when both sides use the same currency. In that case getTransaction copies the source
 * amount to the target. canBeSave requires the target amount only while that field is enabled, and
 * saveClick flags the empty fields.
 */
package com.ua.velvabex.fragment.add;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.transaction.Transaction;

import java.util.Calendar;

public class TransactionTransferFragment extends TransactionBaseFragment
		implements AddTransactionActivity.OnGetTransaction {

	private Button mBtnDate;
	private Spinner mSpFromCurrency, mSpToCurrency;
	private EditText mEdtFromAmount, mEdtToAmount;
	private CheckBox mCbPlan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The widgets are wired and filled here, before the view is returned.
		final View view = inflater.inflate(
				R.layout.add_transaction_transfer_fragment, null);
		initUI(view);
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The keyboard is requested again for the source amount each time the fragment resumes.
		showKeyboard(mEdtFromAmount);
	}

	private void init() {
		// The base fields and accounts are filled before the currency spinners, because
		// setCurrencies reads accountInfo and accountInfoTo.
		fillBase();
		setAccounts(true);
		updateDate(mBtnDate, mCbPlan);

		setCurrencies(mSpToCurrency, accountInfoTo, (mTransaction == null ? 0
				: mTransaction.getTransCurrencyId()));
		setCurrencies(mSpFromCurrency, accountInfo,
				(mTransaction != null ? mTransaction.getCurrencyId() : 0));

		if (mTransaction != null) {
			mCbPlan.setChecked(mTransaction.isPlan());
			if (mTransaction.getTotal() != 0) {
				setAmount(mEdtFromAmount, mTransaction.getTotal());
			}
			if (mTransaction.getTransTotal() != 0) {
				setAmount(mEdtToAmount, mTransaction.getTransTotal());
			}
			mEdtComments.setText(mTransaction.getDescription());
		}
		mEdtFromAmount.requestFocus();

		// Forces the soft keyboard open through InputMethodManager, in addition to the call in
		// onResume.
		InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Only the source amount is evaluated and rewritten with its computed value. The target amount
	 * is checked for emptiness only.
	 */
	private boolean canBeSave() {
		String txt = mEdtFromAmount.getText().toString();
		boolean isDouble = false;
		if (!TextUtils.isEmpty(mEdtFromAmount.getText().toString())) {
			try {
				double d = calcExpression(txt);
				setAmount(mEdtFromAmount, d);
				isDouble = true;
			} catch (Exception ex) {
				// not a valid amount expression
			}
		}
		// The target amount is required only while the field is enabled, meaning the currencies
		// differ. Both accounts and both currency spinners must have a selection.
		return (accountId != -1
				&& mSpFromCurrency.getSelectedItemPosition() != -1
				&& mCalendar != null && (!mEdtToAmount.isEnabled() || !TextUtils
				.isEmpty(mEdtToAmount.getText().toString()))
				&& accountToId != -1 && mSpToCurrency.getSelectedItemPosition() != -1
						&& isDouble);
	}

	@Override
	public Transaction getTransaction(boolean check) {
		// With check false, both amounts may be empty or unparsable and fall back to defaults.
		if (check && !canBeSave()) {
			return null;
		}
		final long accountId = (accountInfo != null ? accountInfo.getId() : 0);
		// A null target account gives id 0, like the source side.
		final long accountToId = (accountInfoTo != null ? accountInfoTo.getId()
				: 0);
		fixAmount(mEdtFromAmount);
		String txtAmount = mEdtFromAmount.getText().toString();
		double amount = 0;
		if (!TextUtils.isEmpty(txtAmount)) {
			try {
				amount = Double.valueOf(txtAmount);
			} catch (NumberFormatException e) {
				// an unfinished expression (the state saved while typing) is no amount yet
			}
		}
		// without a separate target amount the source amount is used
		double transAmount = amount;
		// fixAmount runs only on non-empty target text. A cleared, disabled field therefore keeps
		// the default, so a source of 250 with an empty target gives a target amount of 250.
		if (!TextUtils.isEmpty(mEdtToAmount.getText().toString())) {
			fixAmount(mEdtToAmount);
		}
		txtAmount = mEdtToAmount.getText().toString();
		if (!TextUtils.isEmpty(txtAmount)) {
			try {
				transAmount = Double.valueOf(txtAmount);
			} catch (NumberFormatException e) {
				// an unfinished expression (the state saved while typing) is no amount yet
			}
		}

		final CurrencyInfo currency = (CurrencyInfo) mSpFromCurrency
				.getSelectedItem();
		final long currencyId = (currency != null ? currency.getId() : 0);
		// A missing selection on either spinner gives currency id 0.
		final CurrencyInfo transCurrency = (CurrencyInfo) mSpToCurrency
				.getSelectedItem();
		final long transCurrencyId = (transCurrency != null ? transCurrency
				.getId() : 0);
		final String comments = mEdtComments.getText().toString();
		final boolean isPlan = mCbPlan.isChecked();

		if (mTransaction != null) {
			mTransaction.setDateUnix(mCalendar.getTime());
			// Transfers carry no category: id 0 and an empty name.
			mTransaction.setCategoryId(0);
			mTransaction.setCategoryFullName("");
			mTransaction.setComments(comments);
			mTransaction.setPlan(isPlan);
			mTransaction.setType(Transaction.TransactionType.TRANSFER);
			mTransaction.setAccountId(accountId);
			mTransaction.setCurencyId(currencyId);
			mTransaction.setTotal(amount);
			mTransaction.setTransAccountId(accountToId);
			mTransaction.setTransTotal(transAmount);
			mTransaction.setTransCurencyId(transCurrencyId);
		} else {
			// After the type come the source amount, account and currency, then the target amount,
			// account and currency, in that order. A new transaction gets id -1 and a date in
			// seconds.
			mTransaction = new Transaction(-1,
					mCalendar.getTimeInMillis() / 1000, 0, "", comments, isPlan,
					Transaction.TransactionType.TRANSFER, amount, accountId, currencyId,
					transAmount, accountToId, transCurrencyId, null);
		}
		return mTransaction;
	}

	private void initUI(View v) {
		initBaseUI(v);
		mBtnDate = (Button) v.findViewById(R.id.date);
		mSpFromCurrency = (Spinner) v.findViewById(R.id.fromCurrency);
		mSpToCurrency = (Spinner) v.findViewById(R.id.toCurrency);
		mEdtFromAmount = (EditText) v.findViewById(R.id.fromAmount);
		mEdtToAmount = (EditText) v.findViewById(R.id.toAmount);
		mEdtComments = (AutoCompleteTextView) v.findViewById(R.id.comments);
		mCbPlan = (CheckBox) v.findViewById(R.id.plan);

		v.findViewById(R.id.btn_save).setOnClickListener(mSaveClickListener);
		mEdtToAmount.setOnEditorActionListener(mEditorActionListener);
		mEdtFromAmount.setOnEditorActionListener(mEditorActionListener);
		// Both spinners share one listener, so a change on either side rechecks whether the
		// currencies match.
		mSpFromCurrency.setOnItemSelectedListener(mCurrencySelectedListener);
		mSpToCurrency.setOnItemSelectedListener(mCurrencySelectedListener);

		mBtnDate.setOnClickListener(mDateClickListener);
		setAdapter();
	}

	private final AdapterView.OnItemSelectedListener mCurrencySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int location, long id) {
			// same currency on both sides needs no separate target amount
			CurrencyInfo from = (CurrencyInfo) mSpFromCurrency.getSelectedItem();
			CurrencyInfo to = (CurrencyInfo) mSpToCurrency.getSelectedItem();
			// Matching currency ids disable and empty the target field. This is what canBeSave and
			// getTransaction rely on to treat the target amount as optional.
			if (from != null && to != null && from.getId() == to.getId()) {
				mEdtToAmount.setEnabled(false);
				mEdtToAmount.setText("");
			} else {
				mEdtToAmount.setEnabled(true);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * The picker opens at the date held in mCalendar.
	 */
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
	 * The zero-based month passes straight into Calendar.MONTH, and the time of day is kept.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate(mBtnDate, mCbPlan);
		}
	};

	@Override
	public void saveClick() {
		// On success the transfer is saved and the activity closed. Otherwise an empty source
		// amount is flagged, and so is the target amount, but only while it is enabled and empty.
		if (canBeSave()) {
			doSave();
			getActivity().finish();
		} else {
			if (TextUtils.isEmpty(mEdtFromAmount.getText().toString())) {
				mEdtFromAmount.setError(getString(R.string.errorFillField));
			}
			if (mEdtToAmount.isEnabled()
					&& TextUtils.isEmpty(mEdtToAmount.getText().toString())) {
				mEdtToAmount.setError(getString(R.string.errorFillField));
			}
		}
	}

	@Override
	public void updateAfterChangeAccountInfo(boolean isTo) {
		// isTo chooses which side changed, so only that side's currency spinner is refilled, with
		// the edited transaction's currency for that side preferred.
		if (isTo) {
			setCurrencies(mSpToCurrency, accountInfoTo, (mTransaction != null ? mTransaction
					.getTransCurrencyId() : 0));
		} else {
			setCurrencies(mSpFromCurrency, accountInfo, (mTransaction != null ? mTransaction
					.getCurrencyId() : 0));
		}
	}
}
