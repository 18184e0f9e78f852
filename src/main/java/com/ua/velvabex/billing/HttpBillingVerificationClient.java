/*
 * Passes the session access token, product id and purchase token to NetworkManager;
 * BillingRepository calls this on its background executor.
 */
package com.ua.velvabex.billing;

import com.ua.velvabex.model.user.PremiumInfo;
import com.ua.velvabex.utils.NetworkManager;

/** Verifies Google Play purchases with the backend. */
public class HttpBillingVerificationClient implements BillingVerificationClient {
    @Override
    public PremiumInfo verify(String accessToken, String productId, String purchaseToken) {
        return NetworkManager.verifyGooglePlayPurchase(accessToken, productId, purchaseToken);
    }
}
