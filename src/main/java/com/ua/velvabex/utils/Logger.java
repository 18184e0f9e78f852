/*
 * Logs any object at debug level under one tag, with null logged as "null".
 */
package com.ua.velvabex.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "VelvaBex";

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
