/*
 * Turns sync status broadcasts into UI updates. Stop and cancel dismiss the progress dialog, and
 * an error shows its message before taking the same cancel path. A progress status shows a
 * position-of-count message, and any other status shows the generic sync message. The dialog is
 * created on the first progress message and reused afterwards, so later updates only change its
 * text.
 */
package com.ua.velvabex.utils.receiver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ua.velvabex.R;
import com.ua.velvabex.service.SyncBackgroundService;

/**
 * Listens to the "SyncStatus.ACTION_SYNC_STATUS" broadcasts of SyncBackgroundService (register it with
 * LocalBroadcastManager). With showProgress a progress dialog is shown while the sync runs; cancelling it
 * cancels the sync. Errors are shown as a toast. Override onStop() (sync finished) and onCancel(Context)
 * (sync cancelled or failed) to refresh the screen.
 */
public class SyncReceiver extends BroadcastReceiver {

    private final Context mContext;
    private final boolean mShowProgress;
    private ProgressDialog mProgressDialog;

    public SyncReceiver(Context context, boolean showProgress) {
        mContext = context;
        mShowProgress = showProgress;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or unrecognised status falls through to the last branch, so it shows the
        // generic progress message.
        String status = intent.getStringExtra("SyncStatus.ACTION_SYNC_STATUS");
        if ("SyncStatus.STOP".equals(status)) {
            onStop();
        } else if ("SyncStatus.CANCEL".equals(status)) {
            onCancel(context);
        } else if ("SyncStatus.ERROR".equals(status)) {
            Toast.makeText(context, intent.getStringExtra(SyncBackgroundService.EXTRA_ERROR), Toast.LENGTH_SHORT).show();
            onCancel(context);
        } else if ("SyncStatus.PROGRESS".equals(status)) {
            // Missing position or count extras default to 0 in the formatted message.
            showProgress(mContext.getString(R.string.sync_progress_count,
                    intent.getIntExtra(SyncBackgroundService.EXTRA_POSITION, 0),
                    intent.getIntExtra(SyncBackgroundService.EXTRA_COUNT, 0)));
        } else {
            showProgress(mContext.getString(R.string.sync_progress));
        }
    }

    private void showProgress(String message) {
        if (!mShowProgress) {
            return;
        }
        // The dialog and its cancel listener are set up once, so every later cancel of the reused
        // dialog still sends the cancel action to the service.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mContext.startService(new Intent(mContext, SyncBackgroundService.class)
                            .setAction(SyncBackgroundService.ACTION_CANCEL_SYNC));
                }
            });
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void dismissProgress() {
        // This is still null when no progress was ever shown, for example with showProgress false,
        // so there is nothing to dismiss.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void onStop() {
        dismissProgress();
    }

    public void onCancel(Context context) {
        dismissProgress();
    }
}
