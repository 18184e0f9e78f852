/*
 * Shared base for the add-transaction screens. It restores the edited Transaction from the
 * arguments or the saved state, fills category and account fields, and opens the list activities
 * to pick new ones through onActivityResult. It also evaluates arithmetic typed into amount fields
 * and saves through DBAdapter. Subclasses supply saveClick, updateAfterChangeAccountInfo and
 * getTransaction(boolean). They are expected to call initBaseUI before fillBase, because fillBase
 * goes through setAccounts, which writes to txtAccount. categoryId, accountId and accountToId
 * start at -1; any value at or below 0 means "not chosen" and triggers the fallbacks in fillBase
 * and setAccounts.
 */
package com.ua.velvabex.fragment.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.activity.AccountListActivity;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.activity.CategoryListActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.fragment.BaseFragment;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.Logger;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import de.congrace.exp4j.ExpressionBuilder;
import de.congrace.exp4j.UnknownFunctionException;
import de.congrace.exp4j.UnparsableExpressionException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class TransactionBaseFragment extends BaseFragment implements AddTransactionActivity.OnGetTransaction {

    private static final String SAVED_TRANS = "saved_trans";

    protected long categoryId = -1;
    protected long accountId = -1;
    protected long accountToId = -1;

    protected TextView txtAccount;
    protected TextView txtAccountTo;
    protected TextView txtCategory;
    protected AutoCompleteTextView mEdtComments;

    protected Calendar mCalendar;
    protected Transaction mTransaction;

    protected int currentType;

    /**
     * Filled in onCreate from DBAdapter.getAllDescriptions and used by setAdapter for comment
     * auto-completion.
     */
    protected Set<String> description;

    protected AccountInfo accountInfo;
    protected AccountInfo accountInfoTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mCalendar = Calendar.getInstance();

        // Saved state takes priority over the arguments, so after a rotation the edits captured in
        // onSaveInstanceState are restored instead of the original transaction.
        if (savedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey("TRANSACTION")) {
                mTransaction = (Transaction) getArguments().getSerializable("TRANSACTION");
            }
        } else {
            mTransaction = (Transaction) savedInstanceState.getSerializable(SAVED_TRANS);
        }
        // A date of 0 or less leaves the calendar at the current time, which is the case for a new
        // transaction.
        if (mTransaction != null && mTransaction.getDateUnix() > 0) {
            mCalendar.setTimeInMillis(mTransaction.getDateUnix());
        }

        description = DBAdapter.getInstance().getAllDescriptions();
        if (description != null) {
            Logger.d("description=+" + description.size());
        }

    }

    protected void setAdapter() {
        // The set is copied into a list because ArrayAdapter takes a List. mEdtComments must
        // already be set by the subclass.
        List<String> descriptions = new ArrayList<String>();
        descriptions.addAll(description);
        mEdtComments.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,
                descriptions));
    }

    protected void initBaseUI(final View view) {
        txtCategory = (TextView) view.findViewById(R.id.category);

        txtAccount = (TextView) view.findViewById(R.id.account);
        txtAccountTo = (TextView) view.findViewById(R.id.accountTo);

        txtAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(
                        new Intent(getActivity(), AccountListActivity.class).putExtra(AccountListActivity.CURRENT_ACCOUNT_ID, accountId),
                        AccountListActivity.REQUEST_CODE);
            }
        });

        // Only some layouts have a destination account field, so its listener is attached only
        // when the view exists.
        if (txtAccountTo != null) {
            txtAccountTo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A separate request code lets onActivityResult tell whether the source or the
                    // destination account was picked.
                    startActivityForResult(
                            new Intent(getActivity(), AccountListActivity.class).putExtra(AccountListActivity.CURRENT_ACCOUNT_ID,
                                    accountToId), AccountListActivity.REQUEST_CODE_ACC_TO);

                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_menu_transaction, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                // Both cases still fall through to super, whose result is returned.
                saveClick();
                break;
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * currentType must be set by the subclass before this is called, because it picks the category
     * type.
     */
    protected void fillBase() {

        Category category = null;
        if (mTransaction != null) {
            categoryId = mTransaction.getCategoryId();
            accountId = mTransaction.getAccountId();
            accountToId = mTransaction.getTransAccountId();
            category = getCategoryById(categoryId, currentType);
        }
        // Falls back to the first category of currentType when no transaction is given (categoryId
        // stays -1) or when the stored category is not found for that type.
        if (categoryId <= 0 || category == null) {
            List<Category> categories = DBAdapter.getInstance().getCategoriesByType(currentType, false);
            if (!categories.isEmpty()) {
                category = categories.get(0);
                categoryId = category.getId();
            }
        }
        String categoryName = "";
        if (category != null) {
            categoryName = category.getFullName();
        }
        if (txtCategory != null) {
            txtCategory.setText(categoryName);
        }

        setAccounts(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getTransaction(false) captures the current form state; onCreate reads it back under
        // SAVED_TRANS.
        outState.putSerializable(SAVED_TRANS, getTransaction(false));
    }

    protected void doSave() {
        hideKeyboard();
        // A null result means nothing is saved, counted or broadcast.
        Transaction transaction = getTransaction(true);

        if (transaction != null) {
            App.dataManager.addNewCountCreated();

            // A null GUID, as for a new entry or a copy made in TransactionListFragment, creates a
            // row; otherwise the existing row is updated.
            if (transaction.getGUID() == null) {
                App.dataManager.setIsTransactionToday(true);
                DBAdapter.getInstance().createTransaction(transaction, true);
                Utils.sendEventLog("SAVE_NEW_TRANSACTION");
            } else {
                DBAdapter.getInstance().updateTransaction(transaction);
            }

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BALANCE_UPDATED"));
            Utils.sendGAEvent("Category", "Save", String.valueOf(transaction.getCategoryId()));
        }
    }

    protected void showKeyboard(EditText edtAmount) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtAmount, 0);
    }

    protected void setCurrencies(Spinner spinner, AccountInfo accountInfo, long currencyId) {
        if (accountInfo == null) {
            return;
        }
        List<CurrencyInfo> currencies = DBAdapter.getInstance().getCurrencyInfoList(accountInfo);
        // If the chosen currency is not in the account's list, it is fetched and appended so the
        // spinner can still show it.
        if (currencyId > 0 && !isContains(currencies, currencyId)) {
            currencies.add(DBAdapter.getInstance().getCurrencyBy(accountInfo.getId(), currencyId));
        }

        final ArrayAdapter<CurrencyInfo> currencyInfoArrayAdapter = new ArrayAdapter<CurrencyInfo>(getActivity(), R.layout.spinner_item, currencies);
        currencyInfoArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(currencyInfoArrayAdapter);

        if (currencyId > 0) {
            // The position is looked up after the possible append, so it covers an added currency
            // too.
            int index = currencies.indexOf(Utils.findCurrency(currencies, currencyId));
            spinner.setSelection(index);
        }
    }

    protected void setAccounts(boolean isTo) {

        List<AccountInfo> accounts = DBAdapter.getInstance().getAllAccounts(true, false);
        Collections.sort(accounts);
        final ArrayAdapter<AccountInfo> accountInfoArrayAdapter = new ArrayAdapter<AccountInfo>(getActivity(), R.layout.spinner_item, accounts);
        accountInfoArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        if(isTo){
            // Resolution order: the explicit id, then the saved default account, then the first
            // account in sorted order. For example, id -1 with a default of 0 selects
            // accounts.get(0).
            if (accountToId <= 0) {
                accountToId = SharedPreferanceHelper.getDefaultAccount(getActivity());
            }
            if (accountToId == 0) {
                accountInfoTo = accounts.get(0);
                accountToId = accountInfoTo.getId();
            }
            if (accountToId > 0) {
                accountInfoTo = Utils.findAccount(accounts, accountToId);
                // If the id matches no account, this returns early and
                // updateAfterChangeAccountInfo is not called.
                if (accountInfoTo == null) return;
                txtAccountTo.setText(accountInfoTo.getName());
            }
        } else  {
            if (accountId <= 0) {
                accountId = SharedPreferanceHelper.getDefaultAccount(getActivity());
            }
            if (accountId == 0) {
                accountInfo = accounts.get(0);
                accountId = accountInfo.getId();
            }
            if (accountId > 0) {
                accountInfo = Utils.findAccount(accounts, accountId);
                if (accountInfo == null) return;
                txtAccount.setText(accountInfo.getName());
            }
        }

        updateAfterChangeAccountInfo(isTo);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CategoryListActivity.REQUEST_CODE) {
            if (resultCode == CategoryListActivity.RESULT_CODE) {
                // Uses getCategory, not getCategoryById as fillBase does. A missing extra gives
                // -1, which yields an empty category name.
                categoryId = data.getLongExtra(CategoryListActivity.CATEGORY_ID, -1);
                Category category = getCategory(categoryId, currentType);
                String categoryName = "";
                if (category != null) {
                    categoryName = category.getFullName();
                }
                txtCategory.setText(categoryName);
            }
            // The premium result code is passed on to this activity's caller, and the form is
            // closed.
            if (resultCode == CategoryListActivity.RESULT_CODE_PREMIUM) {
                getActivity().setResult(CategoryListActivity.RESULT_CODE_PREMIUM);
                getActivity().finish();
            }
        }
        if (requestCode == AccountListActivity.REQUEST_CODE
                || requestCode == AccountListActivity.REQUEST_CODE_ACC_TO) {
            if (resultCode == AccountListActivity.RESULT_CODE) {
                if (requestCode == AccountListActivity.REQUEST_CODE_ACC_TO) {
                    // A missing extra gives -1; setAccounts then treats it as unset and falls back
                    // to the default account.
                    accountToId = data.getLongExtra(AccountListActivity.ACCOUNT_ID, -1);
                } else {
                    accountId = data.getLongExtra(AccountListActivity.ACCOUNT_ID, -1);
                }
                setAccounts(requestCode == AccountListActivity.REQUEST_CODE_ACC_TO);
            }
        }
    }

    protected Category getCategoryById(long categoryId, int currentType) {
        return DBAdapter.getInstance().getCategoryBalance(categoryId, currentType);
    }

    protected Category getCategory(long categoryId, int currentType) {
        return DBAdapter.getInstance().getCategory(categoryId, currentType);
    }

    public abstract void saveClick();

    protected void updateDate(TextView mBtnSetDate, CheckBox chkInfuture) {

        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
            mBtnSetDate.setText(getString(R.string.today));
        } else {
            java.text.DateFormat df = DateFormat.getDateFormat(getActivity());
            mBtnSetDate.setText(df.format(mCalendar.getTime()));
        }

        // The box is checked only when the chosen time is later than the current time.
        chkInfuture.setChecked(mCalendar.after(Calendar.getInstance()));
    }

    /**
     * A zero amount leaves the field as it is. Otherwise the value is rounded half-up to two
     * decimals in plain notation, so 12.345 shows as "12.35" and 1e7 as "10000000.00".
     */
    protected static void setAmount(TextView txtAmount, double amount) {
        if (amount != 0) {
            txtAmount.setText(BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        }
    }

    protected static boolean isContains(List<CurrencyInfo> currencies, long currencyId) {
        boolean result = false;
        for (CurrencyInfo currencyInfo : currencies) {
            if (currencyInfo.getId() == currencyId) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Evaluates an arithmetic string with exp4j, for example "10+5*2" gives 20.0. Parse failures
     * are thrown to the caller.
     */
    protected static double calcExpression(final String expression) throws UnknownFunctionException,
            UnparsableExpressionException {
        final ExpressionBuilder expressionBuilder = new ExpressionBuilder(expression);
        return expressionBuilder.build().calculate();
    }

    /**
     * Any failure or empty text leaves sum at 0, and setAmount then leaves the typed text
     * untouched. "3*4" becomes "12.00".
     */
    protected static void fixAmount(final EditText amount) {
        String amountText = amount.getText().toString();
        double sum = 0;
        if (!TextUtils.isEmpty(amountText)) {
            try {
                sum = calcExpression(amountText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setAmount(amount, sum);
    }

    protected final View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveClick();
        }
    };

    protected final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Hardware key-up events are ignored so that one Enter press is not handled twice.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // An IME "next" action always proceeds. Other actions proceed only when there is no
            // key event or the key is Enter.
            if (actionId != EditorInfo.IME_ACTION_NEXT) {
                if (event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
            }
            String expression = v.getText().toString();
            try {
                double amount = calcExpression(expression);
                setAmount(v, amount);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            // After the amount is evaluated, focus moves to the next field below, whether or not
            // evaluation succeeded.
            v.focusSearch(View.FOCUS_DOWN).requestFocus();
            return true;
        }
    };

    public abstract void updateAfterChangeAccountInfo(boolean isTo);

}
