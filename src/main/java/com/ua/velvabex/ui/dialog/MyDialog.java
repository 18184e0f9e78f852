/*
 * Generic alert fragment whose title and message are string resource ids kept in its arguments. OK
 * and cancel buttons are added only for listeners set through the setters, so they must be set
 * before the dialog is created.
 */
package com.ua.velvabex.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MyDialog extends DialogFragment {

	private DialogInterface.OnClickListener mOnPositiveClickListener;
	private DialogInterface.OnClickListener mOnNegativeClickListener;
	
	public static final String TITLE = "TITLE";
	public static final String MESSAGE = "MESSAGE";
	
	/**
	 * Storing the ids in the arguments Bundle lets the system restore them when it recreates the
	 * fragment.
	 */
	public static MyDialog newInstance(int title, int msg) {
		
		MyDialog frag = new MyDialog();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, msg);
        frag.setArguments(args);
        
        return frag;
    }
	
	public void setPositiveButton(DialogInterface.OnClickListener clickListener) {
		mOnPositiveClickListener = clickListener;
	}
	
	public void setNegativeButton(DialogInterface.OnClickListener clickListener) {
		mOnNegativeClickListener = clickListener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// getInt yields 0 when the key is absent.
		int title = getArguments().getInt(TITLE); 
		int message = getArguments().getInt(MESSAGE); 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message);
		
		if (mOnPositiveClickListener != null) {
			builder.setPositiveButton(android.R.string.ok, mOnPositiveClickListener);
		}
		
		if (mOnNegativeClickListener != null) {
			builder.setNegativeButton(android.R.string.cancel, mOnNegativeClickListener);
		}
				
		return builder.create();
	}
}
