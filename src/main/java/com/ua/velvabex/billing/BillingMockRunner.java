package com.ua.velvabex.billing;

import android.content.Context;

/** Stub: mock billing is never applied. */
public final class BillingMockRunner {
    private BillingMockRunner() {
    }

    /**
     * This always returns false, so BillingDebugReceiver sends nothing.
     */
    public static boolean run(Context context) {
        return false;
    }
}
