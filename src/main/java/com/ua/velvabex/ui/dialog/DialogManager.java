/*
 * Shows the rating prompt as a new InviteVoteDialog on the activity's support fragment manager
 * under the tag "vote-dialog".
 */
package com.ua.velvabex.ui.dialog;

import android.support.v4.app.FragmentActivity;

public class DialogManager {
	
	public static void showVoteDialog(FragmentActivity ctx) {
		InviteVoteDialog voteDialog = InviteVoteDialog.newInstance();
		voteDialog.show(ctx.getSupportFragmentManager(), "vote-dialog");
	}
}
