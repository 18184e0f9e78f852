package com.ua.velvabex.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by VelvaBexAlarmReceiver.setAlarm: alarms do not survive a reboot, so set it again.
 */
public class VelvaBexBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new VelvaBexAlarmReceiver().setAlarm(context);
        }
    }
}
