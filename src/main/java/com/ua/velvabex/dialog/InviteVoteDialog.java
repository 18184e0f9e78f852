/*
 * Rate-the-app prompt built as an `AlertDialog` with three buttons, each saving a vote state
 * through `VoteUtils`. "Rate" opens the app's store page and saves RATE, "not want" saves NOT_WANT
 * and "later" saves LATER. Cancelling with back or an outside touch also saves LATER. The store
 * page is tried first with the market scheme, then with the web address, and a toast is shown if
 * neither opens.
 */
package com.ua.velvabex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ua.velvabex.R;
import com.ua.velvabex.utils.VoteUtils;

public class InviteVoteDialog extends DialogFragment {
	private static final String TAG = "InviteVoteDialog";

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the dialog.
     */
    public InviteVoteDialog() {
	}

    public static InviteVoteDialog newInstance() {
        return new InviteVoteDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(true);

		// Button slots set only placement: "rate" is the negative button and "later" the positive
		// one.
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

	/**
	 * Cancelling counts as "later", so the prompt is treated the same as a tap on that button.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		VoteUtils.updateVoteState(getActivity(),
				VoteUtils.VoteState.LATER);
		super.onCancel(dialog);
	}

	/**
	 * Opens the store before saving RATE, so the state is saved even if no store page could be
	 * opened.
	 */
	private final DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			rateAppOnClick();
			VoteUtils.updateVoteState(getActivity(),
					VoteUtils.VoteState.RATE);
			dialog.dismiss();
		}
	};

	private final DialogInterface.OnClickListener notWantListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			VoteUtils.updateVoteState(getActivity(),
					VoteUtils.VoteState.NOT_WANT);
			dialog.dismiss();
		}
	};

	private final DialogInterface.OnClickListener laterListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			VoteUtils.updateVoteState(getActivity(),
					VoteUtils.VoteState.LATER);
			dialog.dismiss();
		}
	};


	/**
	 * Falls back from the market scheme to the web address, and then to a toast when neither
	 * intent finds a handler.
	 */
	private void rateAppOnClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("market://details?id=com.ua.velvabex"));
		if (!startMarketRate(intent)) {
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.ua.velvabex"));
			if (!startMarketRate(intent)) {
				Toast.makeText(
						getActivity(),
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT
				).show();
			}
		}
	}

	/**
	 * Returns false only when no installed activity can handle the intent.
	 */
	private boolean startMarketRate(Intent intent) {
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ignored) {
			return false;
		}
	}

}
