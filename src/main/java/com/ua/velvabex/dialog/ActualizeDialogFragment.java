/*
 * Lets the user type the real balance of an account in a chosen currency and records the gap as an
 * expense transaction. `newInstance` puts the account id, balance, currency id and notification
 * flag into the arguments. `onCreateView` finds the views, wires listeners and fills the category
 * spinner. `onActivityCreated`, which runs after it, reads the arguments and fills the currency
 * spinner, whose selection sets `currentBalance`. Each text change recomputes `newValue =
 * currentBalance - enteredValue` and shows it, and OK saves only a nonzero difference. When the
 * dialog was opened from a notification, closing it also finishes the host activity.
 */
package com.ua.velvabex.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.DoubleUtils;
import com.ua.velvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the confirmation callbacks so that `AreYouSureDialogFragment` can close this dialog
 * once the user confirms discarding typed text.
 */
public class ActualizeDialogFragment extends DialogFragment implements AreYouSureDialogFragment.AreYouSureInterface {

    /**
     * Argument keys shared by `newInstance` and `onActivityCreated`; both must use the same key
     * for each value.
     */
    public static final String CURRENT_ID = "current_id";
    public static final String CURRENT_VALUE = "current_value";
    public static final String CURRENCY_ID = "currency_id";
    public static final String FROM_NOTIFICATION = "from_notification";

    private long accountID;
    private double currentBalance;

    private double enteredValue; //balance entered by the user
    private double newValue; //difference between current and entered balance

    private EditText editNewBalance;
    private Button btnClose;
    private Button btnOk;

    private TextView txtActualizeNewBalance;

    private Spinner mSpCategories;
    private Spinner mSpCurrency;

    /**
     * Starts as the argument value, and `createNewTransaction` replaces it with the id of the
     * currency selected when saving.
     */
    private long currencyId;
    private boolean isFromNotification;

    /**
     * Values go into the fragment arguments rather than fields, so they are still there when the
     * framework recreates the fragment.
     */
    public static ActualizeDialogFragment newInstance(long id, double value, long currencyId, boolean fromNotification) {
        ActualizeDialogFragment f = new ActualizeDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(CURRENT_ID, id);
        bundle.putDouble(CURRENT_VALUE, value);
        bundle.putLong(CURRENCY_ID, currencyId);
        bundle.putBoolean(FROM_NOTIFICATION, fromNotification);

        f.setArguments(bundle);

        return f;
    }

    /**
     * Runs after `onCreateView`, so `mSpCurrency` is already found here; the balance read from the
     * arguments is then replaced by the selected currency's balance inside `setCurrencies`.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        accountID = bundle.getLong(CURRENT_ID);
        currentBalance = bundle.getDouble(CURRENT_VALUE);
        currencyId = bundle.getLong(CURRENCY_ID);
        isFromNotification = bundle.getBoolean(FROM_NOTIFICATION);
        // The account is loaded only to list the currencies it holds.
        AccountInfo info = DBAdapter.getInstance().getAccountBy(accountID);
        setCurrencies(mSpCurrency, info, currencyId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_actualize, container, false);
        setView(view);
        setListener();

        initData();

        Utils.sendEventLog("ACTUALIZE_DIALOG_OPEN");

        return view;
    }

    private void initData() {
        setCategories(mSpCategories, Transaction.TransactionType.EXPENSE);
    }

    /**
     * Pinned categories are copied, marked preferred and inserted at the front, so each pinned one
     * appears twice; [A, B(pinned), C] becomes [B*, A, B, C]. Copying leaves the original entries
     * unmarked.
     */
    protected void setCategories(Spinner spCategories, int typeID) {
        DBAdapter db = DBAdapter.getInstance();

        List<Category> categories = db.getCategoriesByType(typeID, false);

        List<Category> preferedCategories = new ArrayList<>();
        for (Category category : categories) {
            if (category.isPinned()) {
                Category c = new Category(category);
                c.setAsPrefered();
                preferedCategories.add(c);
            }
        }

        categories.addAll(0, preferedCategories);

        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategories.setAdapter(adapter);
    }


    /**
     * Lists the account's currencies; a positive id that is missing from the list is fetched and
     * appended so it can still be selected. Picking another currency reloads `currentBalance` and
     * recomputes the difference from the text already typed.
     */
    protected void setCurrencies(final Spinner mSpCurrency, AccountInfo selectedAccount, long selectedCurrencyId) {
        final List<CurrencyInfo> currencyInfoList = DBAdapter.getInstance().getCurrencyInfoList(selectedAccount);
        if (selectedCurrencyId > 0 && !isContains(currencyInfoList, selectedCurrencyId)) {
            currencyInfoList.add(DBAdapter.getInstance().getCurrencyBy(selectedAccount.getId(), selectedCurrencyId));
        }
        ArrayAdapter<CurrencyInfo> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, currencyInfoList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpCurrency.setAdapter(adapter);
        if (selectedCurrencyId > 0) {
            mSpCurrency.setSelection(currencyInfoList.indexOf(Utils.findCurrency(currencyInfoList, selectedCurrencyId)));
        }
        mSpCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateBalance();
                updateEditText(editNewBalance.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Sets `currentBalance` from the initial selection straight away, without waiting for a
        // selection callback.
        updateBalance();
    }

    /**
     * With nothing selected, for example an empty currency list, `currentBalance` keeps its
     * previous value.
     */
    private void updateBalance() {
        CurrencyInfo currency = (CurrencyInfo) mSpCurrency.getSelectedItem();
        if (currency != null) {
            currentBalance = currency.getBalance();
        }
    }

    private void setListener() {
        editNewBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newBalanceStr = editable.toString();
                updateEditText(newBalanceStr);
            }
        });

        // With text typed, a confirmation dialog is shown, and its OK reaches `closeDialog`; with
        // an empty field the dialog closes at once. The close event is logged in both cases.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(editNewBalance.getEditableText().toString())) {
                    AreYouSureDialogFragment.newInstance(ActualizeDialogFragment.this).show(getFragmentManager(), "fragment_edit_name");
                } else {
                    dismiss();
                }
                Utils.sendEventLog("ACTUALIZE_DIALOG_CLOSE");
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNewBalance();
            }
        });
    }

    /**
     * Example: with `currentBalance` 150, typing "120" gives `newValue` 30 and typing "200" gives
     * -50. Empty or unparsable text sets both values to 0, which `saveNewBalance` then rejects.
     */
    private void updateEditText(String newBalanceStr) {
        if (TextUtils.isEmpty(newBalanceStr)) {
            newValue = 0;
            enteredValue = 0;
        } else {
            try {
                enteredValue = Double.valueOf(newBalanceStr);
                newValue = currentBalance - enteredValue;
            } catch (NumberFormatException e) {
                // a lone "." is no balance yet
                newValue = 0;
                enteredValue = 0;
            }
        }

        txtActualizeNewBalance.setText(getString(R.string.actualize_txt_result, DoubleUtils.convertDoubleToString(newValue)));
    }

    /**
     * A zero difference shows an error on the field instead of saving. This covers an empty field
     * and a typed amount equal to the current balance.
     */
    private void saveNewBalance() {
        if (newValue != 0) {
            createNewTransaction();
        } else {
            editNewBalance.setError(getString(R.string.actualize_edittext_error));
        }
    }

    /**
     * Runs on every dismissal path, so a dialog opened from a notification always finishes its
     * host activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isFromNotification) {
            getActivity().finish();
        }
    }

    /**
     * Removes the title bar and makes the window background transparent, so only the inflated
     * layout is visible.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Must run before `setListener` and `initData`, which use these fields.
     */
    public void setView(View view) {
        editNewBalance = (EditText) view.findViewById(R.id.edit_new_balance);
        btnClose = (Button) view.findViewById(R.id.btn_close);
        btnOk = (Button) view.findViewById(R.id.btn_ok);

        txtActualizeNewBalance = (TextView) view.findViewById(R.id.txt_actualize_new_balance);

        mSpCategories = (Spinner) view.findViewById(R.id.category);
        mSpCurrency = (Spinner) view.findViewById(R.id.currency);
    }

    /**
     * Builds an expense whose amount is `newValue`, so typing a lower balance records a positive
     * expense and a higher one a negative expense. The selected category, if any, and the selected
     * currency are used, and the entered balance goes into the description.
     */
    private void createNewTransaction() {
        DBAdapter db = DBAdapter.getInstance();
        boolean isNewTransaction = true;
        Transaction transaction = db.getRecentTransaction();

        long categoryId = 0;
        String categoryName = null;
        Category category = (Category) mSpCategories.getSelectedItem();
        if (category != null) {
            categoryId = category.getId();
            categoryName = category.getFullName();
        }

        CurrencyInfo currencyInfo = (CurrencyInfo) mSpCurrency.getSelectedItem();
        if (currencyInfo != null) {
            this.currencyId = currencyInfo.getId();
        }

        String info = getString(R.string.actualize_txt_description, DoubleUtils.convertDoubleToString(enteredValue), currencyInfo.getShortname());
        // Time is stored in seconds: milliseconds divided by 1000. An id of -1 is passed for the
        // new record.
        transaction = new Transaction(-1, Calendar.getInstance().getTimeInMillis() / 1000, categoryId, categoryName, info, false, Transaction.TransactionType.EXPENSE, newValue,
                accountID, this.currencyId, 0, 0, 0, null);

        App.dataManager.addNewCountCreated();

        // Without a GUID the transaction is created as new and the "transaction today" flag is
        // set; otherwise the stored one is updated.
        if (transaction.getGUID() == null) {
            App.dataManager.setIsTransactionToday(true);
            db.createTransaction(transaction, isNewTransaction);
            Utils.sendEventLog("SAVE_NEW_TRANSACTION_ACTUALIZE_DIALOG");
        } else {
            db.updateTransaction(transaction);
        }

        // Broadcasts a local `BALANCE_UPDATED` intent through `LocalBroadcastManager` so that
        // registered receivers can refresh the balances they show.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BALANCE_UPDATED"));

        if (isFromNotification) {
            getActivity().finish();
        }
        dismiss();
    }

    /**
     * Called by the confirmation dialog's OK button: logs the close, finishes a
     * notification-launched host and dismisses this dialog.
     */
    @Override
    public void closeDialog() {
        Utils.sendEventLog("ACTUALIZE_DIALOG_CLOSE");
        if (isFromNotification) {
            getActivity().finish();
        }
        dismiss();
    }

    /**
     * Both callbacks do nothing; on "No" only the confirmation dialog closes, and this dialog
     * stays open with its typed text.
     */
    @Override
    public void okDialog() {

    }

    @Override
    public void noDialog() {

    }

    /**
     * Linear scan by currency id; an empty list gives false.
     */
    protected static boolean isContains(List<CurrencyInfo> currencyInfoList, long selectedCurrencyId) {
        for (CurrencyInfo currencyInfo : currencyInfoList) {
            if (currencyInfo.getId() == selectedCurrencyId)
                return true;
        }
        return false;
    }
}
