/*
 * Runs the monthly premium subscription through Play Billing. start() connects the client once,
 * then caches the product details and replays the subscriptions already owned.
 * launchPurchaseFlow() opens the purchase sheet for the monthly base plan from the cached details.
 * Each purchased update, new or restored, is checked against the backend on one background thread
 * using the stored session token, and the result goes through EntitlementApplier. Every listener
 * callback passes through postToUi, which drops it once destroy() has run or the activity is
 * finishing.
 */
package com.ua.velvabex.billing;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.model.user.PremiumInfo;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BillingRepository implements PurchasesUpdatedListener {
    private static final String TAG = BillingRepository.class.getSimpleName();

    /**
     * Callbacks arrive on the UI thread through postToUi and are skipped after destroy() or once
     * the activity is finishing or destroyed.
     */
    public interface Listener {
        void onBillingReady();

        void onPurchasePending();

        void onPurchaseVerified();

        void onPurchaseCanceled();

        void onBillingError(String message);
    }

    private final Activity activity;
    private final Listener listener;
    private final BillingClient billingClient;
    private final BillingVerificationClient verificationClient;
    /**
     * With one thread, verifications run one at a time in submission order; destroy() interrupts
     * it with shutdownNow.
     */
    private final ExecutorService verificationExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the tokens being verified, so a purchase reported twice, e.g. by both the restore
     * query and an update, is verified once. It is synchronized because the billing callbacks, the
     * executor and the UI thread all touch it.
     */
    private final Set<String> processingPurchaseTokens = Collections.synchronizedSet(new HashSet<>());
    /**
     * Null until the first successful product query; written in the query callback and read by
     * launchPurchaseFlow.
     */
    private ProductDetails cachedProductDetails;
    /**
     * Volatile because the executor and posted runnables read it after destroy() sets it on
     * another thread.
     */
    private volatile boolean destroyed;
    /**
     * Blocks a second startConnection. Setup failure resets it so start() can try again.
     */
    private boolean connectionRequested;

    public BillingRepository(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        this.verificationClient = BillingVerificationClients.create();
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();
    }

    public void start() {
        if (destroyed || connectionRequested) {
            return;
        }
        connectionRequested = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Both queries are asynchronous, so onBillingReady can reach the UI before the
                // details are cached. A purchase tapped that early gets the "not available yet"
                // error.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    restorePurchases();
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBillingReady();
                        }
                    });
                } else {
                    connectionRequested = false;
                    postError("Billing setup failed: " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The client is built with automatic service reconnection.
            }
        });
    }

    public void launchPurchaseFlow() {
        if (destroyed) {
            return;
        }
        ProductDetails productDetails = cachedProductDetails;
        if (productDetails == null) {
            // Besides the error, it queries again so that a later tap can find the details.
            postError("Subscription product is not available yet.");
            queryProductDetails();
            return;
        }
        ProductDetails.SubscriptionOfferDetails offer = findMonthlyOffer(productDetails);
        if (offer == null) {
            postError("The monthly subscription is not available in Play Console.");
            return;
        }

        BillingFlowParams.ProductDetailsParams productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(cachedProductDetails)
                        .setOfferToken(offer.getOfferToken())
                        .build();

        BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams));
        // The login comes from default preferences under "LOGIN". If it is missing or blank,
        // fromLogin returns null and no account id is attached.
        String obfuscatedAccountId = BillingAccountId.fromLogin(
                PreferenceManager.getDefaultSharedPreferences(activity).getString("LOGIN", null));
        if (obfuscatedAccountId != null) {
            paramsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
        }
        BillingFlowParams flowParams = paramsBuilder.build();

        // Only a failure to open the sheet is reported here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            postError("Could not start purchase: " + result.getDebugMessage());
        }
    }

    public void destroy() {
        // The flag is set first so that in-flight callbacks and queued runnables see it. Since
        // start() checks it too, the repository cannot be reused after this.
        destroyed = true;
        billingClient.endConnection();
        verificationExecutor.shutdownNow();
        processingPurchaseTokens.clear();
        connectionRequested = false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (destroyed) {
            return;
        }
        Log.i(TAG, "Purchases updated: code=" + result.getResponseCode()
                + ", count=" + (purchases == null ? 0 : purchases.size()));
        // USER_CANCELED goes to onPurchaseCanceled, and OK with a list handles each purchase. Any
        // other code, or OK with a null list, becomes a "Purchase failed:" error.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseCanceled();
                }
            });
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            postError("Purchase failed: " + result.getDebugMessage());
        }
    }

    private void handlePurchase(Purchase purchase) {
        Log.i(TAG, "Handling purchase: state=" + purchase.getPurchaseState()
                + ", acknowledged=" + purchase.isAcknowledged()
                + ", products=" + purchase.getProducts());
        if (!purchase.getProducts().contains(BillingConstants.PREMIUM_MONTHLY)) {
            Log.w(TAG, "Ignoring purchase for an unsupported product.");
            return;
        }
        // Pending purchases only notify the listener. Any state other than PURCHASED is dropped
        // without a callback; the acknowledged flag is only logged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasePending();
                }
            });
            return;
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        verifyPurchaseOnBackground(BillingConstants.PREMIUM_MONTHLY, purchase.getPurchaseToken());
    }

    private void verifyPurchaseOnBackground(final String subscriptionId, final String purchaseToken) {
        // add returns false when the token is already in flight, so duplicates stop here. The
        // destroyed check avoids submitting to an executor that shutdownNow has stopped, where
        // execute would throw RejectedExecutionException.
        if (destroyed || !processingPurchaseTokens.add(purchaseToken)) {
            return;
        }
        verificationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The token is released on each early exit, so a later update or restore can retry
                // the same purchase.
                String accessToken = readSessionToken();
                if (accessToken == null) {
                    processingPurchaseTokens.remove(purchaseToken);
                    postError("Please sign in before purchasing premium.");
                    return;
                }

                PremiumInfo premiumInfo;
                try {
                    premiumInfo = verificationClient.verify(accessToken, subscriptionId, purchaseToken);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Purchase verification failed", e);
                    processingPurchaseTokens.remove(purchaseToken);
                    postError("Purchase verification failed. Please try again.");
                    return;
                }

                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // The token is released on the UI thread, only after the result is
                        // applied. If destroy() ran first, this runnable is dropped, and destroy's
                        // clear() has already emptied the set.
                        processingPurchaseTokens.remove(purchaseToken);
                        // apply returns false for a null result, a nonzero error code or a
                        // non-premium answer. The logged errorCode is 0 when no error object
                        // exists.
                        if (EntitlementApplier.apply(activity, premiumInfo)) {
                            listener.onPurchaseVerified();
                        } else {
                            int errorCode = premiumInfo == null || premiumInfo.getError() == null
                                    ? 0 : premiumInfo.getError().getCode();
                            Log.w(TAG, "Verification returned no entitlement: errorCode=" + errorCode
                                    + ", isPremium=" + (premiumInfo != null && premiumInfo.isPremium()));
                            listener.onBillingError("Purchase verification failed.");
                        }
                    }
                });
            }
        });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(BillingConstants.PREMIUM_MONTHLY)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        // Only one product is requested, so the first entry of a successful result is the one
        // cached.
        billingClient.queryProductDetailsAsync(params, (result, detailsResult) -> {
            List<ProductDetails> details = detailsResult.getProductDetailsList();
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
                cachedProductDetails = details.get(0);
            } else {
                Log.w(TAG, "Product query failed: code=" + result.getResponseCode()
                        + ", message=" + result.getDebugMessage());
            }
        });
    }

    /**
     * Owned subscriptions go through the same handlePurchase path, so the entitlement is verified
     * and applied again on each successful start.
     */
    private void restorePurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            Log.i(TAG, "Purchase restore completed: code=" + result.getResponseCode()
                    + ", count=" + (purchases == null ? 0 : purchases.size()));
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Purchase restore failed: " + result.getDebugMessage());
                return;
            }
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        });
    }

    /**
     * Among offers of the "monthly" base plan, returns the first with a null offer id, which is
     * the base plan itself. Failing that, it returns the last one with an id. Example: [promo1,
     * none] returns the second; [promo1, promo2] returns promo2; no "monthly" offer gives null.
     */
    private ProductDetails.SubscriptionOfferDetails findMonthlyOffer(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null) {
            return null;
        }
        ProductDetails.SubscriptionOfferDetails baseOffer = null;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (!BillingConstants.MONTHLY_BASE_PLAN.equals(offer.getBasePlanId())) {
                continue;
            }
            if (offer.getOfferId() == null) {
                return offer;
            }
            baseOffer = offer;
        }
        return baseOffer;
    }

    /**
     * Null when no OAuth data is stored, which stops verification with a sign-in message.
     */
    private String readSessionToken() {
        Auth auth = SharedPreferanceHelper.OAuthPrefs.readOAuth(activity);
        return auth != null ? auth.getAccess_token() : null;
    }

    private void postError(final String message) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                listener.onBillingError(message);
            }
        });
    }

    /**
     * destroyed is checked before posting and again on the UI thread, because destroy() or
     * activity finishing can happen in between.
     */
    private void postToUi(final Runnable callback) {
        if (destroyed) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                callback.run();
            }
        });
    }
}
