/*
 * Shared base for the transaction entry fragments: it opens a database adapter for the fragment's
 * lifetime, restores the transaction being edited from the arguments or the saved state, and fills
 * the account, currency and category spinners from the database. Amount fields accept arithmetic
 * expressions, which calcExpression evaluates with exp4j and setAmount writes back as a plain
 * decimal. Subclasses build the transaction in getTransaction(boolean). onSaveInstanceState calls
 * it without validation so partial input survives, while doSave calls it with validation and then
 * creates or updates the row depending on whether the transaction has a GUID.
 */
package com.ua.velvabex.ui.fragment.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.ui.activity.AddTransactionActivity;
import com.ua.velvabex.ui.fragment.BaseFragment;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;
import de.congrace.exp4j.UnknownFunctionException;
import de.congrace.exp4j.UnparsableExpressionException;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public abstract class TransactionBaseFragment extends BaseFragment implements
        AddTransactionActivity.OnGetTransaction {

    /**
     * Bundle key under which the in-progress transaction is kept across recreation; it is read in
     * onCreate only when a saved state exists.
     */
    private static final String SAVED_TRANS = "saved_trans";

    /**
     * Date chosen for the transaction. It starts at the current time and is moved to the edited
     * transaction's date in onCreate; the date picker changes it later.
     */
    protected Calendar mCalendar;
    protected DBAdapter mDbAdapter;
    /**
     * Transaction being edited, or null while nothing has been built yet; subclasses mutate this
     * same object in getTransaction and return it.
     */
    protected Transaction mTransaction;

    /**
     * Evaluates the amount expression when the user presses Next or Enter, writes the result back
     * and moves focus to the next view below.
     */
    protected final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // A null event comes from an IME action rather than a key press; for real key events
            // only the ACTION_DOWN half is handled, so one press is not processed twice.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || event == null
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String value = v.getText().toString();
                    // A malformed expression, or a result such as 1/0 that BigDecimal cannot hold,
                    // is only logged and the typed text stays in the field.
                    try {
                        double total = calcExpression(value);
                        setAmount(v, total);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    v.focusSearch(View.FOCUS_DOWN).requestFocus();
                    // Returning true consumes the action, so the keyboard's default Next/Enter
                    // handling does not also run.
                    handled = true;
                }
            }
            return handled;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalendar = Calendar.getInstance();
        mDbAdapter = new DBAdapter(getActivity());
        mDbAdapter.open();
        // On first creation the transaction comes from the "TRANSACTION" argument; after
        // recreation the saved copy wins, because it holds the user's unsaved edits.
        if (savedInstanceState == null) {
            if (getArguments() != null
                    && getArguments().containsKey("TRANSACTION")) {
                mTransaction = (Transaction) getArguments().getSerializable("TRANSACTION");
            }
        } else {
            mTransaction = (Transaction) savedInstanceState.getSerializable(SAVED_TRANS);
        }
        // A non-positive stored date leaves the calendar at the current time.
        if (mTransaction != null && mTransaction.getDateUnix() > 0) {
            mCalendar.setTimeInMillis(mTransaction.getDateUnix());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // false skips validation, so an empty or half-typed amount is still kept; the subclass
        // then stores 0 as its total.
        outState.putSerializable(SAVED_TRANS, getTransaction(false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDbAdapter.close();
    }

    /**
     * getTransaction(true) returns null when validation fails, and in that case nothing is
     * written.
     */
    protected void doSave() {
        Transaction transaction = getTransaction(true);
        if (transaction != null) {
            // A transaction without a GUID has not been stored yet, so it is inserted; otherwise
            // the existing row is updated.
            if (transaction.getGUID() == null) {
                mDbAdapter.createTarnsaction(transaction, true);
            } else {
                mDbAdapter.updateTarnsaction(transaction);
            }
        }
    }

    /**
     * Fills the currency spinner with the given account's currencies and selects currencyId when
     * it is positive.
     */
    protected void setCurrencies(Spinner spCurrencies, AccountInfo accountInfo, long currencyId) {
        List<CurrencyInfo> currencyInfos = mDbAdapter.getCurrencyInfoList(accountInfo);
        // If the edited transaction uses a currency the account list does not contain, that
        // currency is fetched and appended, so the existing value can still be shown and selected.
        if (currencyId > 0 && !isContains(currencyInfos, currencyId)) {
            CurrencyInfo currencyInfo = mDbAdapter.getCurrencyBy(accountInfo.getId(), currencyId);
            currencyInfos.add(currencyInfo);
        }
        ArrayAdapter<CurrencyInfo> adapter = new ArrayAdapter<CurrencyInfo>(getActivity(),
                android.R.layout.simple_spinner_item, currencyInfos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCurrencies.setAdapter(adapter);
        if (currencyId > 0) {
            CurrencyInfo info = findCurrencyInfo(currencyInfos, currencyId);
            spCurrencies.setSelection(currencyInfos.indexOf(info));
        }
    }

    protected void setAccounts(Spinner spAccounts, long accountId) {
        // The second argument is true only while no transaction has been built yet, so the account
        // list can differ between entering a new transaction and editing one.
        List<AccountInfo> accountInfos = mDbAdapter.getAllAccounts(true, mTransaction == null);
        ArrayAdapter<AccountInfo> adapter = new ArrayAdapter<AccountInfo>(getActivity(),
                android.R.layout.simple_spinner_item, accountInfos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccounts.setAdapter(adapter);
        // An id of 0 means nothing to preselect, and the spinner keeps its default selection.
        if (accountId > 0) {
            AccountInfo info = findAccountInfo(accountInfos, accountId);
            spAccounts.setSelection(accountInfos.indexOf(info));
        }
    }

    protected void setCategories(Spinner spCategories, int type, long categoryId) {
        // Only categories of the given transaction type are offered.
        List<Category> categories = mDbAdapter.getCategoriesByType(type, false);
        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(getActivity(),
                android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategories.setAdapter(adapter);
        if (categoryId > 0) {
            Category category = findCategory(categories, categoryId);
            spCategories.setSelection(categories.indexOf(category));
        }
    }

    protected void updateDate(TextView textView) {
        // Shows the localised "today" text for the current day, and the device's short date format
        // for any other day.
        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
            textView.setText(getString(R.string.today));
        } else {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
            textView.setText(dateFormat.format(mCalendar.getTime()));
        }
    }

    /**
     * Going through String.valueOf keeps the short decimal form (0.1 stays "0.1"), and
     * toPlainString avoids exponent notation: 1.0E7 becomes "10000000". NaN or infinite values
     * make the BigDecimal constructor throw NumberFormatException.
     */
    protected static void setAmount(TextView textView, double value) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
        textView.setText(bigDecimal.toPlainString());
    }

    /**
     * Linear scan that reports whether any currency in the list has the given id.
     */
    protected static boolean isContains(List<CurrencyInfo> infos, long id) {
        boolean found = false;
        for (CurrencyInfo currencyInfo : infos) {
            if (currencyInfo.getId() == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Evaluates a plain arithmetic expression with exp4j, for example "10+2*3" gives 16.0; text
     * that cannot be parsed throws one of the declared exceptions.
     */
    protected static double calcExpression(String value) throws UnknownFunctionException,
            UnparsableExpressionException {
        Calculable calc = new ExpressionBuilder(value).build();
        return calc.calculate();
    }

    /**
     * Normalises an amount field and reports success. An empty field becomes "0.0" and returns
     * true; an expression is replaced by its value; on a failure the text is left unchanged and
     * false is returned.
     */
    protected static boolean fixAmount(EditText editText) {
        boolean retVal = false;
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            String val = editText.getText().toString();
            try {
                double total = calcExpression(val);
                setAmount(editText, total);
                retVal = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setAmount(editText, 0);
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns the first account with the given id, or null when none matches.
     */
    protected static AccountInfo findAccountInfo(List<AccountInfo> allAccounts, long accountId) {
        AccountInfo retVal = null;
        for (AccountInfo accountInfo : allAccounts) {
            if (accountInfo.getId() == accountId) {
                retVal = accountInfo;
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns the first category with the given id, or null when none matches.
     */
    protected static Category findCategory(List<Category> categories, long categoryId) {
        Category retVal = null;
        for (Category category : categories) {
            if (category.getId() == categoryId) {
                retVal = category;
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns the first currency with the given id, or null when none matches.
     */
    protected static CurrencyInfo findCurrencyInfo(List<CurrencyInfo> infos, long currencyId) {
        CurrencyInfo retVal = null;
        for (CurrencyInfo currencyInfo : infos) {
            if (currencyInfo.getId() == currencyId) {
                retVal = currencyInfo;
                break;
            }
        }
        return retVal;
    }

}
