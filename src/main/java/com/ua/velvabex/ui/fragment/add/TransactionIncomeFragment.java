/*
 * Entry screen for income, built the same way as the expense screen but with INCOME categories and
 * type. Views are bound in initUI and filled in init from the transaction held by the base class,
 * and the account spinner reloads the currency list on every change. The save path runs canBeSave,
 * asks the base class to persist getTransaction(true) and finishes the activity. getTransaction
 * writes the current view values into the shared transaction and also clears its transfer account,
 * total and currency to zero.
 */
package com.ua.velvabex.ui.fragment.add;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.ua.velvabex.R;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;

import java.math.BigDecimal;
import java.util.Calendar;

public class TransactionIncomeFragment extends TransactionBaseFragment {

	private Spinner mSpAccount;
	private Spinner mSpCategories;
	private Spinner mSpCurrency;

	private EditText mEdtComments;
	private EditText mEdtAmount;

	private Button mBtnDate;

	private CheckBox mCbPlan;

	/**
	 * The activity is closed only after a successful save; among the failure cases, only an empty
	 * amount gets an error mark on the field.
	 */
	private final View.OnClickListener mSaveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (canBeSave()) {
				doSave();
				getActivity().finish();
			} else if (TextUtils.isEmpty(mEdtAmount.getText().toString())) {
                mEdtAmount.setError(getResources().getString(R.string.errorFillField));
            }
		}
	};

	/**
	 * Opens a date picker seeded with the currently chosen day.
	 */
	private final View.OnClickListener mDateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new DatePickerDialog(getActivity(), mDateSetListener, mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only year, month and day change, so the calendar keeps its time of day, and the
			// button text is refreshed.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate(mBtnDate);
		}
	};

	private final AdapterView.OnItemSelectedListener mAccountSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reloads the currencies for the newly selected account, preselecting the edited
			// transaction's currency if it has one.
			AccountInfo account = (AccountInfo) parent.getItemAtPosition(position);
			setCurrencies(mSpCurrency, account, mTransaction == null ? 0 : mTransaction.getCurrencyId());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI must run before init, because init fills the views it binds.
        View v = inflater.inflate(R.layout.add_transaction_income_fragment, null, false);
        initUI(v);
        init();
        return v;
	}

    private void init() {
        // Accounts go first, because setCurrencies below reads the account spinner's selection to
        // choose which currencies to load.
        setAccounts(mSpAccount, mTransaction == null ? 0 : mTransaction.getAccountId());
        setCategories(mSpCategories, Transaction.TransactionType.INCOME,
                mTransaction == null ? 0 : mTransaction.getCategoryId());
        setCurrencies(mSpCurrency, (AccountInfo) mSpAccount.getSelectedItem(), mTransaction != null ? mTransaction.getCurrencyId() : 0);
        updateDate(mBtnDate);
        if (mTransaction != null) {
            mCbPlan.setChecked(mTransaction.isPlan());
            // Same plain-decimal conversion as setAmount: a total of 1.0E7 is shown as "10000000"
            // rather than in exponent form.
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(mTransaction.getTotal()));
            mEdtAmount.setText(bigDecimal.toPlainString());
            mEdtComments.setText(mTransaction.getDescription());
        }
        // Puts the cursor in the amount field and forces the soft keyboard open so the amount can
        // be typed straight away.
        mEdtAmount.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

	/**
	 * Returns false when the amount is empty or cannot be evaluated, or when an account, category
	 * or currency is not selected. A valid expression is written back to the field as its value,
	 * for example "100-15" becomes "85.0".
	 */
	private boolean canBeSave() {
		boolean retVal = true;
		String amount = mEdtAmount.getText().toString();
		if (TextUtils.isEmpty(amount)) {
			retVal = false;
		} else {
			try {
				double total = calcExpression(amount);
				setAmount(mEdtAmount, total);
			} catch (Exception e) {
				// A failed evaluation is logged at debug level; the caller only sees false.
				Log.d(TAG, "canBeSave();", e);
				retVal = false;
			}
		}
		if (mSpAccount.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
			retVal = false;
		} else if (mSpCategories.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
			retVal = false;
		} else if (mSpCurrency.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
			retVal = false;
		} else if (mCalendar == null) {
			retVal = false;
		}
		return retVal;
	}

	@Override
	public Transaction getTransaction(boolean forSave) {
		Transaction retVal = null;
		// Validation runs only for saving; for instance-state saving the raw view values are used,
		// and an unusable amount becomes 0.
		if (!forSave || canBeSave()) {
			AccountInfo accountInfo = (AccountInfo) mSpAccount.getSelectedItem();
			long accountId = accountInfo != null ? accountInfo.getId() : 0;
			int type = Transaction.TransactionType.INCOME;
			double total = 0;
			if (!TextUtils.isEmpty(mEdtAmount.getText().toString())) {
				try {
					// unsaved (e.g. the state saved on rotation): the field may hold an expression
					total = calcExpression(mEdtAmount.getText().toString());
				} catch (Exception e) {
					// not an amount yet
				}
			}
			CurrencyInfo currencyInfo = (CurrencyInfo) mSpCurrency.getSelectedItem();
			long currencyId = currencyInfo != null ? currencyInfo.getId() : 0;
			Category category = (Category) mSpCategories.getSelectedItem();
			long categoryId = 0;
			String categoryFullName = null;
			if (category != null) {
				categoryId = category.getId();
				categoryFullName = category.getFullName();
			}
			String description = mEdtComments.getText().toString();
			// Income uses a single account, so all transfer values are zero.
			long transAccountId = 0;
			double transTotal = 0;
			long transCurrencyId = 0;

            boolean isPlan = mCbPlan.isChecked();
            // The existing object is mutated and returned; unlike the expense screen, its transfer
            // fields are reset to zero here as well.
            if (mTransaction != null) {
                mTransaction.setDateUnix(mCalendar.getTime());
                mTransaction.setCategoryId(categoryId);
                mTransaction.setCategoryFullName(categoryFullName);
                mTransaction.setComments(description);
                mTransaction.setPlan(isPlan);
                mTransaction.setType(type);
                mTransaction.setAccountId(accountId);
                mTransaction.setCurencyId(currencyId);
                mTransaction.setTotal(total);
                mTransaction.setTransAccountId(transAccountId);
                mTransaction.setTransTotal(transTotal);
                mTransaction.setTransCurencyId(transCurrencyId);
            } else {
                // A new transaction gets id -1 and its date in seconds (milliseconds divided by
                // 1000). It is kept in mTransaction so later calls update it in place.
                mTransaction = new Transaction(-1L,
                        mCalendar.getTimeInMillis() / 1000, categoryId, categoryFullName,
                        description, isPlan, type, total, accountId, currencyId, transTotal,
                        transAccountId, transCurrencyId, null);
            }
			retVal = mTransaction;
		}
		return retVal;
	}

	private void initUI(View v) {
        mBtnDate = (Button) v.findViewById(R.id.date);
        mSpAccount = (Spinner) v.findViewById(R.id.account);
        mSpCategories = (Spinner) v.findViewById(R.id.category);
        mSpCurrency = (Spinner) v.findViewById(R.id.currency);
        mEdtAmount = (EditText) v.findViewById(R.id.amount);
        mEdtComments = (EditText) v.findViewById(R.id.comments);
        mCbPlan = (CheckBox) v.findViewById(R.id.plan);

        mBtnDate.setOnClickListener(mDateClickListener);
        // The save listener sits on the saveLayout container, so a tap anywhere in that area
        // saves.
        v.findViewById(R.id.saveLayout).setOnClickListener(mSaveClickListener);

        mEdtAmount.setOnEditorActionListener(mEditorActionListener);
        mSpAccount.setOnItemSelectedListener(mAccountSelectedListener);
	}
}
