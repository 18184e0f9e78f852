/*
 * Applies a backend verification result. It rejects a null context, a null result or a nonzero
 * error code. Otherwise it stores the demo and premium expiry dates and the demo flag in
 * preferences, and the premium flag in the data manager.
 */
package com.ua.velvabex.billing;

import android.content.Context;

import com.ua.velvabex.App;
import com.ua.velvabex.model.user.PremiumInfo;
import com.ua.velvabex.utils.SharedPreferanceHelper;

/**
 * Stores backend entitlement data in the preferences and the application data manager.
 */
public final class EntitlementApplier {
    private EntitlementApplier() {
    }

    public static boolean apply(Context context, PremiumInfo premiumInfo) {
        if (context == null || premiumInfo == null) {
            return false;
        }
        if (premiumInfo.getError() != null && premiumInfo.getError().getCode() != 0) {
            return false;
        }

        SharedPreferanceHelper.setDemoExpiredDate(context, premiumInfo.getDemoExpiredDateUnix());
        SharedPreferanceHelper.setPremiumExpiredDate(context, premiumInfo.getPremiumExpiredDateUnix());
        App.dataManager.setIsPremium(premiumInfo.isPremium());
        SharedPreferanceHelper.setIsDemo(context, premiumInfo.isDemo());
        // The writes happen even when isPremium is false, so a valid non-premium answer still
        // updates stored state while the caller sees false.
        return premiumInfo.isPremium();
    }
}
