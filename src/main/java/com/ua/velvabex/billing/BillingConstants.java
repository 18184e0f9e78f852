package com.ua.velvabex.billing;

/**
 * Identifiers from the Play Console subscription contract.
 */
public final class BillingConstants {
    /**
     * These ids must match the Play Console entries exactly, because findMonthlyOffer compares the
     * base plan id with equals.
     */
    public static final String PREMIUM_MONTHLY = "premium_monthly";
    public static final String MONTHLY_BASE_PLAN = "monthly";
    public static final String PACKAGE_NAME = "com.ua.velvabex";

    private BillingConstants() {
    }
}
