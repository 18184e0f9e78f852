package com.ua.velvabex.billing;

import com.ua.velvabex.model.user.PremiumInfo;

/** Checks a purchase token and returns the resulting premium info. */
public interface BillingVerificationClient {
    /**
     * Called on a background thread. A null result or a thrown RuntimeException is treated as
     * failure by BillingRepository.
     */
    PremiumInfo verify(String accessToken, String productId, String purchaseToken);
}
