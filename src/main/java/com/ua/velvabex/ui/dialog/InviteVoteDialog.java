/*
 * Asks the user to rate the app and records the answer through VoteUtils. The rate button records
 * RATE, the decline button records NOT_WANT, and both the later button and cancelling record
 * LATER. Each button handler dismisses the dialog after recording. Rating first tries the store
 * app, then a store web page, and shows a toast if neither can be opened.
 */
package com.ua.velvabex.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.ua.velvabex.R;
import com.ua.velvabex.utils.VoteUtils;

public class InviteVoteDialog extends DialogFragment {
	
	private static final String TAG = InviteVoteDialog.class.getSimpleName();
	
	public static InviteVoteDialog newInstance() {
		return new InviteVoteDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(true);
		
        // The meaning of each button comes from its label and listener, not from the button role:
        // negative rates, neutral declines, positive postpones.
        return new AlertDialog.Builder(getActivity())
        	.setTitle(getActivity().getString(R.string.dialog_vote_title))
        	.setMessage(getActivity().getString(R.string.dialog_vote_message))
            .setNegativeButton(getActivity().getString(R.string.dialog_vote_rate),
            		rateListener)
            .setNeutralButton(getActivity().getString(R.string.dialog_vote_not_want),
            		notWantListener)	
        	.setPositiveButton(getActivity().getString(R.string.dialog_vote_later),
        			laterListener)	
            .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	// Because the dialog is cancelable, back or an outside touch lands here and counts as
    	// "later".
    	VoteUtils.updateVoteState(getActivity(), VoteUtils.VoteState.LATER);
    	super.onCancel(dialog);
    }

    private DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The store is opened before RATE is recorded, and the state is written even when no
			// store could be opened.
			rateAppOnClick();
			VoteUtils.updateVoteState(getActivity(), VoteUtils.VoteState.RATE);
			dialog.dismiss();
		}
	};
	
	private DialogInterface.OnClickListener notWantListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			VoteUtils.updateVoteState(getActivity(), VoteUtils.VoteState.NOT_WANT);
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener laterListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			VoteUtils.updateVoteState(getActivity(), VoteUtils.VoteState.LATER);
			dialog.dismiss();
		}
	};
     
	/**
	 * The store scheme URI is handled by an installed store app; if none can take it, the same
	 * listing is tried as a web page, and a toast appears only after both attempts fail.
	 */
	private void rateAppOnClick() {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse("market://details?id=com.ua.velvabex"));
		if (!startMarketRate(rateIntent)) {
			rateIntent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.ua.velvabex"));
			if(!startMarketRate(rateIntent)){
				Toast.makeText(getActivity(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();				
			}
		}
	}
	
	/**
	 * Returns false only when no activity resolves the intent; any other exception from
	 * startActivity is not caught.
	 */
	private boolean startMarketRate(Intent rateIntent) {
		try {
			startActivity(rateIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
