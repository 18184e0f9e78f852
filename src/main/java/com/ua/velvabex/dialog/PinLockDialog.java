/*
 * Full-screen PIN keypad dialog with two modes. In CHECK mode the typed digits are compared with
 * the stored PIN through SharedPreferanceHelper, and the dialog closes on a match. In SET mode the
 * PIN is entered twice and saved only when both entries agree, after which the lock-screen timer
 * starts. Digit keys append to the EditText, and OK sends the text to processCheck or processSet
 * depending on the current type. setType resets the prompt state through prepareDialog, so a
 * mismatched repeat restarts the two-step entry.
 */
package com.ua.velvabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.utils.AlarmHelper;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

public class PinLockDialog extends Dialog implements View.OnClickListener {
    public enum Type {
        CHECK, SET
    }

    private EditText inputText;

    private Button okButton;

    private Button transactionButton;

    /**
     * isSetRepeat and setPin hold the first SET entry between two OK presses; prepareDialog clears
     * both whenever the type becomes SET.
     */
    private boolean isSetRepeat = false;
    private String setPin = null;
    private Type type;
    /**
     * The pressed button's own label is used as the digit, so each key's text in the layout is
     * exactly what gets appended.
     */
    private final View.OnClickListener numClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = ((Button) v).getText().toString();
            inputText.append(text);

        }
    };

    public PinLockDialog(Context context, Type type) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.type = type;
        if (type == Type.CHECK) {
            setCancelable(false);
            setContentView(R.layout.dialog_pin_lock_with_add);
        } else {
            setCancelable(true);
            setContentView(R.layout.dialog_pin_lock);
        }
        // For SET this title is replaced almost at once, because setViews calls setType and
        // prepareDialog sets the SET title.
        setTitle(R.string.pin_lock_check_title);
        setViews();
    }

    private void setViews() {
        okButton = (Button) findViewById(R.id.dialog_pin_lock_ok_button);
        // This button may be missing from the layout in use, so every use of it is null-checked.
        transactionButton = (Button) findViewById(R.id.dialog_pin_lock_add_button);
        inputText = (EditText) findViewById(R.id.dialog_pin_lock_edit);
        okButton.setOnClickListener(this);
        if (transactionButton != null)
            transactionButton.setOnClickListener(this);
        // Must run after inputText is found, since prepareDialog clears the field.
        setType(type);
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.dialog_pin_lock_1).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_2).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_3).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_4).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_5).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_6).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_7).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_8).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_9).setOnClickListener(numClickListener);
        findViewById(R.id.dialog_pin_lock_0).setOnClickListener(numClickListener);
        findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard stops substring from being called on an empty string, where length - 1
                // would be -1.
                if(!TextUtils.isEmpty(inputText.getText())) {
                    String s = inputText.getText().toString();
                    inputText.setText(s.substring(0, s.length() - 1));
                }
                }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the field each time the dialog is shown, so a reused dialog starts empty.
        inputText.setText("");
    }

    private void processCheck(String code) {
        if (SharedPreferanceHelper.checkPinLock(getContext(), code)) {
            dismiss();
        } else {
            Toast.makeText(getContext(), R.string.pin_lock_error_toast, Toast.LENGTH_SHORT)
                    .show();
            inputText.setText("");
        }
    }

    /**
     * Example: the first OK with "1234" stores setPin and asks for a repeat. A second "1234" saves
     * the PIN and dismisses. A second "1243" shows an error, and setType(SET) returns to the first
     * step.
     */
    private void processSet(String code) {
        if (isSetRepeat) {
            if (code.equals(setPin)) {
                Utils.sendEventLog("SET_PIN_CODE");
                Toast.makeText(getContext(), R.string.pin_lock_set_success_taost, Toast.LENGTH_SHORT)
                        .show();
                SharedPreferanceHelper.storePinLock(getContext(), code);
                // Started only after the PIN is stored.
                AlarmHelper.startLockScreenTimer(getContext());
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.pin_lock_repeat_error_toast, Toast.LENGTH_SHORT)
                        .show();
                setType(Type.SET);
            }
        } else {
            Toast.makeText(getContext(), R.string.pin_lock_repeat_toast, Toast.LENGTH_LONG)
                    .show();
            inputText.setText("");
            setPin = code;
            isSetRepeat = true;
            setTitle(R.string.pin_lock_repeat_title);
        }
    }

    private void prepareDialog() {
        switch (type) {
            case SET:
                if (transactionButton != null)
                    transactionButton.setVisibility(View.GONE);
                setTitle(R.string.pin_lock_set_title);
                isSetRepeat = false;
                setPin = null;
                break;
            case CHECK:
                if (transactionButton != null)
                    transactionButton.setVisibility(View.VISIBLE);
                setTitle(R.string.pin_lock_check_title);
                break;
        }
        inputText.setText("");
    }

    public void setType(Type type) {
        this.type = type;
        prepareDialog();
    }

    public Type getType() {
        return type;
    }

    @Override
    public void onClick(View view) {
        String code = inputText.getText().toString();
        switch (view.getId()) {
            case R.id.dialog_pin_lock_ok_button:
                if (type == Type.CHECK) {
                    processCheck(code);
                    // Cleared after every OK press in CHECK mode, whether or not the PIN matched.
                    SharedPreferanceHelper.setLockScreenShow(getContext(), false);
                } else if (type == Type.SET && !TextUtils.isEmpty(code)) {
                    processSet(code);
                }
                break;
            case R.id.dialog_pin_lock_add_button:
                Utils.sendEventLog("ADD_TRANSACTION_FROM_PIN_DIALOG");
                // The extra marks this launch as coming from the PIN dialog; the dialog itself
                // stays open.
                Intent intent = new Intent(getContext(), AddTransactionActivity.class)
                        .putExtra(AddTransactionActivity.OPEN_FROM_PIN_DIALOG, true);
                getContext().startActivity(intent);
                break;
        }
    }
}
