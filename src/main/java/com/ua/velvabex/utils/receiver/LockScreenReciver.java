package com.ua.velvabex.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ua.velvabex.utils.SharedPreferanceHelper;

/**
 * Fired by AlarmHelper's lock-screen timer: from now on the screens ask for the PIN again
 * (BaseActivity.showIfNeededLockScreen).
 */
public class LockScreenReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferanceHelper.setLockScreenShow(context, true);
    }
}
