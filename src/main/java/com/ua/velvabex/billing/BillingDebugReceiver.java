/*
 * Handles a broadcast by running the mock billing step, and only when that reports true relays a
 * MOCK_BILLING_APPLIED broadcast local to the app.
 */
package com.ua.velvabex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BillingDebugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BillingMockRunner.run(context)) {
            return;
        }

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("MOCK_BILLING_APPLIED"));
    }
}
