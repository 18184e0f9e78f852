/*
 * Generic OK/Cancel alert whose title and message are string resource ids read from the arguments.
 * Each button is added only if its listener was set through `setPositiveButton` or
 * `setNegativeButton` before the dialog was created. The listeners live in fields, not in the
 * arguments, so a recreated instance is closed at once in `onCreate`.
 */
package com.ua.velvabex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MyDialog extends DialogFragment {

	public static final String TITLE   = "TITLE";
	public static final String MESSAGE = "MESSAGE";
	
	private DialogInterface.OnClickListener mOnPositiveClickListener;
	private DialogInterface.OnClickListener mOnNegativeClickListener;

	/**
	 * Resource ids are passed in, not text; `onCreateDialog` resolves them through the
	 * `AlertDialog` builder.
	 */
	public static MyDialog newInstance(int titleResID, int messageResID) {
		MyDialog fragment = new MyDialog();

		Bundle args = new Bundle();
		args.putInt(TITLE, titleResID);
		args.putInt(MESSAGE, messageResID);

		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Must be called before the dialog is created, because `onCreateDialog` reads the field once;
	 * leaving it null hides the button.
	 */
	public void setPositiveButton(
			DialogInterface.OnClickListener onPositiveClickListener) {
		mOnPositiveClickListener = onPositiveClickListener;
	}

	public void setNegativeButton(
			DialogInterface.OnClickListener onNegativeClickListener) {
		mOnNegativeClickListener = onNegativeClickListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recreated (e.g. rotated): the listeners went with the old instance, so the question is closed unanswered
		if (savedInstanceState != null) {
			// Turning off dialog display first keeps the recreated instance from building and
			// showing an alert before `dismiss` removes it.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int title   = getArguments().getInt(TITLE);
		int message = getArguments().getInt(MESSAGE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message);

		// The buttons use the platform's own OK and Cancel labels.
		if (mOnPositiveClickListener != null)
			builder.setPositiveButton(android.R.string.ok,
					mOnPositiveClickListener);

		if (mOnNegativeClickListener != null)
			builder.setNegativeButton(android.R.string.cancel,
					mOnNegativeClickListener);

		return builder.create();
	}
}
