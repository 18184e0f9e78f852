/*
 * Full-screen PIN keypad with two modes. CHECK cannot be cancelled and dismisses only when
 * SharedPreferanceHelper accepts the PIN; its add button opens AddTransactionActivity. SET asks
 * for a PIN twice; a matching repeat stores it, starts the lock-screen timer and dismisses, while
 * a mismatch restarts from the first entry. setType routes through prepareDialog, which resets the
 * title, the add button, the input and the two-step state kept in isSetRepeat and setPin.
 */
package com.ua.velvabex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ua.velvabex.R;
import com.ua.velvabex.ui.activity.AddTransactionActivity;
import com.ua.velvabex.utils.AlarmHelper;
import com.ua.velvabex.utils.SharedPreferanceHelper;

public class PinLockDialog extends Dialog implements View.OnClickListener {

	private Button okButton;
	private Button transactionButton;
	private EditText inputText;

	private Type type;
	private boolean isSetRepeat = false;
	private String setPin = null;
	private Context mContext;

	/**
	 * The layout depends on the mode and must be set before setViews, because findViewById
	 * searches that content view.
	 */
	public PinLockDialog(Context context, Type type) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		mContext = context;
		this.type = type;

		if (type == Type.CHECK) {
			setCancelable(false);
			setContentView(R.layout.dialog_pin_lock_with_add);
		} else {
			setCancelable(true);
			setContentView(R.layout.dialog_pin_lock);
		}

		// prepareDialog, reached through setViews, sets the title again according to the mode.
		setTitle(R.string.pin_lock_check_title);
		setViews();
	}

	private void setViews() {

		okButton = (Button) findViewById(R.id.dialog_pin_lock_ok_button);
		transactionButton = (Button) findViewById(R.id.dialog_pin_lock_add_button);
		inputText = (EditText) findViewById(R.id.dialog_pin_lock_edit);

		okButton.setOnClickListener(this);

		// findViewById returns null when the layout has no add button, hence the guards here and
		// in prepareDialog.
		if (transactionButton != null) {
			transactionButton.setOnClickListener(this);
		}

		setType(type);
		setListeners();
	}

	private void setListeners() {

		// Keys 1 to 9 share one listener that appends the button's own label to the input.
		findViewById(R.id.dialog_pin_lock_1).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_2).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_3).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_4).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_5).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_6).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_7).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_8).setOnClickListener(
				numClickListener);
		findViewById(R.id.dialog_pin_lock_9).setOnClickListener(
				numClickListener);
		findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the last character; empty input is skipped, so substring never gets a
				// negative end.
				if (!TextUtils.isEmpty(inputText.getText())) {

					String oldString = inputText.getText().toString();
					inputText.setText(oldString.substring(0,
							oldString.length() - 1));
				}
			}
		});
	}

	private View.OnClickListener numClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String text = ((Button) v).getText().toString();
			inputText.append(text);

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the input each time the dialog starts, so earlier digits are not shown.
		inputText.setText("");
	}

	private void processCheck(String pin) {

		// On a mismatch the field is cleared and the dialog stays open.
		if (SharedPreferanceHelper.checkPinLock(mContext, pin)) {
			dismiss();
		} else {
			Toast.makeText(getContext(), R.string.pin_lock_error_toast,
					Toast.LENGTH_SHORT).show();
			inputText.setText("");
		}
	}

	private void processSet(String pin) {

		// On the first OK, setPin stores the entry and isSetRepeat is flipped. On the second, the
		// entries are compared: "1234" then "1243" fails, and setType(SET) clears both fields so
		// the user starts over.
		if (isSetRepeat) {

			if (pin.equals(setPin)) {
				Toast.makeText(getContext(),
						R.string.pin_lock_set_success_taost,
						Toast.LENGTH_SHORT).show();

				// store pin
				SharedPreferanceHelper.storePinLock(mContext, pin);
				
				// start alarm
				AlarmHelper.startLockScreenTimer(mContext);

				dismiss();
			} else {
				Toast.makeText(getContext(),
						R.string.pin_lock_repeat_error_toast,
						Toast.LENGTH_SHORT).show();

				setType(Type.SET);
			}

		} else {
			Toast.makeText(getContext(), R.string.pin_lock_repeat_toast,
					Toast.LENGTH_LONG).show();
			inputText.setText("");

			setPin = pin;

			isSetRepeat = true;

			setTitle(R.string.pin_lock_repeat_title);
		}
	}

	private void prepareDialog() {

		switch (type) {
		case CHECK:
			if (transactionButton != null) {
				transactionButton.setVisibility(View.VISIBLE);
			}

			setTitle(R.string.pin_lock_check_title);
			break;

		case SET:
			if (transactionButton != null) {
				transactionButton.setVisibility(View.GONE);
			}

			setTitle(R.string.pin_lock_set_title);

			isSetRepeat = false;
			setPin = null;

			break;
		}

		inputText.setText("");
	}

	/**
	 * Switching modes always resets the title, the input and the SET progress.
	 */
	public void setType(Type type) {
		this.type = type;

		prepareDialog();
	}

	public Type getType() {
		return type;
	}

	public static enum Type {
		CHECK, SET
	}

	@Override
	public void onClick(View v) {

		String enteredPin = inputText.getText().toString();

		switch (v.getId()) {
		case R.id.dialog_pin_lock_ok_button:

			if (type == Type.CHECK) {
				processCheck(enteredPin);
				
				// Runs after every CHECK attempt, whether or not the PIN matched.
				SharedPreferanceHelper.setLockScreenShow(mContext, false);
				
			} else if (type == Type.SET) {
				processSet(enteredPin);
			}

			break;
		case R.id.dialog_pin_lock_add_button:
			
			// Opens the add screen without dismissing the lock dialog.
			Intent mIntent = new Intent(mContext, AddTransactionActivity.class);
			mContext.startActivity(mIntent);
			
			break;
		}
	}

}
