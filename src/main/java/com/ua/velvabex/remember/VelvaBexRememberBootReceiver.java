package com.ua.velvabex.remember;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by VelvaBexRememberAlarmReceiver.setAlarm: alarms do not survive a reboot, so set it again.
 */
public class VelvaBexRememberBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new VelvaBexRememberAlarmReceiver().setAlarm(context, false);
        }
    }
}
