/*
 * Builds a premium result locally, without any network call.
 */
package com.ua.velvabex.billing;

import com.ua.velvabex.model.user.PremiumInfo;

import java.util.concurrent.TimeUnit;

/** Approves every purchase with a fixed premium period, without the backend. */
public class MockBillingVerificationClient implements BillingVerificationClient {
    private static final int MOCK_PREMIUM_DAYS = 30;

    @Override
    public PremiumInfo verify(String accessToken, String productId, String purchaseToken) {
        // The expiry is counted in seconds from now; e.g. now 1,000,000 s plus 30 × 86,400 =
        // 2,592,000 gives 3,592,000.
        long expiredDateUnix = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                + TimeUnit.DAYS.toSeconds(MOCK_PREMIUM_DAYS);
        return new PremiumInfo(true, false, expiredDateUnix, 0L);
    }
}
