/*
 * Picks the verification client used by BillingRepository; it returns the HTTP backend one.
 */
package com.ua.velvabex.billing;

/** Creates the purchase verification client. */
public final class BillingVerificationClients {
    private BillingVerificationClients() {
    }

    public static BillingVerificationClient create() {
        return new HttpBillingVerificationClient();
    }
}
