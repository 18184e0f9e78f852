/*
 * Shows the rate-the-app prompt over the given activity, tagged "vote-dialog".
 */
package com.ua.velvabex.dialog;

import androidx.fragment.app.FragmentActivity;

public class DialogManager {

    public static void showVoteDialog(FragmentActivity activity) {
        InviteVoteDialog dialog = InviteVoteDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "vote-dialog");
    }
}
