/*
 * Base activity that the app's screens extend: it caches the support fragment manager, keeps a
 * Flurry analytics session open between onStart and onStop, and provides a PIN lock dialog, logout
 * and fragment replacement. The lock works through the legacy managed-dialog API.
 * showIfNeededLockScreen asks for DIALOG_SHOW_PIN_LOCK, and onCreateDialog builds the
 * PinLockDialog and stores it in the dialog field. startLockScreenTimer reads that field so it
 * does not arm the timer while the lock is on screen. Cancelling the lock finishes the activity.
 */
package com.ua.velvabex.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.activity.LoginActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.PinLockDialog;
import com.ua.velvabex.utils.AlarmHelper;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

public class BaseActivity extends FragmentActivity {
    /**
     * Negative id shared by showDialog in showIfNeededLockScreen and the match in onCreateDialog.
     */
    public final static int DIALOG_SHOW_PIN_LOCK = -1;
    protected final String TAG = getClass().getSimpleName();
    protected FragmentManager fragmentManager;
    /**
     * The PIN dialog last built by onCreateDialog, and null until the lock is first shown;
     * startLockScreenTimer reads it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for replaceFragment, so replaceFragment must not run before this onCreate has
        // run.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this, App.FLURRY_KEY);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_SHOW_PIN_LOCK) {
            dialog = new PinLockDialog(this, PinLockDialog.Type.CHECK);
            dialog.setCancelable(true);
            // Backing out of the PIN check closes the activity instead of dismissing the lock and
            // showing the screen behind it.
            dialog.setOnCancelListener(getLockScreenCancelListener());
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    protected void showIfNeededLockScreen() {
        if (SharedPreferanceHelper.isNeedShowLockScreen(this)) {
            showDialog(DIALOG_SHOW_PIN_LOCK);
        }
    }

    protected void startLockScreenTimer() {
        // The timer is armed only when a PIN is stored and no lock dialog is currently visible.
        if (SharedPreferanceHelper.readPinLock(this) != null && (dialog == null || !dialog.isShowing())) {
            AlarmHelper.startLockScreenTimer(this);
        }
    }

    /**
     * Subclasses can override this to change what cancelling the lock does; the default finishes
     * the activity.
     */
    protected DialogInterface.OnCancelListener getLockScreenCancelListener() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
    }

    protected boolean isAutoSyncEnable() {
        return SharedPreferanceHelper.isAutoSyncEnable(this);
    }

    protected void logout() {
        int messageId;
        // The message depends on the count of unsynced transactions: zero picks logout_message,
        // and any other count picks logout_message_demo.
        if (Utils.getUnSyncTransactionsCount() == 0) {
            messageId = R.string.logout_message;
        } else {
            messageId = R.string.logout_message_demo;
        }
        new AlertDialog.Builder(this).setMessage(messageId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing all saving data
                        SharedPreferanceHelper.clear(getApplicationContext());
                        DBAdapter.getInstance().clear();

                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        // CLEAR_TOP brings LoginActivity forward and drops any activities above it
                        // in the task, and finish removes this one so Back cannot return to data
                        // that was just cleared.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Replaces the content of the container with the given id by the given
     * fragment, unless a fragment of the same class is on the back stack or
     * already added.
     * 
     * @param fragment
     * @param addToBackStack
     * @param contentId
     */
    protected void replaceFragment(Fragment fragment, boolean addToBackStack, int contentId) {
        invalidateOptionsMenu();
        // The class name serves as both the back stack entry name and the fragment tag, so at most
        // one fragment of each class is placed by this method.
        String backStateName = fragment.getClass().getName();
        // With flags 0, entries above the named one are popped and it stays on top. For example,
        // with a stack of A, B, C, passing a new A pops C and B and returns true, so no
        // transaction is made.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        // A fragment added without a back stack entry is still found by its tag, and in that case
        // nothing is replaced.
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(contentId, fragment, backStateName);

            if (addToBackStack) {
                ft.addToBackStack(backStateName);
            }

            ft.commit();
        }
    }

    protected void openRateDialog() {
    }

}
