// Plain stand-in for the Google Play Billing Library (com.android.billingclient:billing 6.0.1, which
// is not served here) for local runs and tests: only the members the app calls, by their real names.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Answers as the store would for a user who has bought nothing: the connection is set up at
 * once, queryPurchasesAsync finds no purchases, and every purchase flow ends as cancelled by the
 * user, so nothing is ever bought through it. Only a test's own call to setTestPurchases makes
 * the store hold purchases. Each answer is given at once, on the calling thread.
 */
public class BillingClient {

    /** The response codes of BillingResult.getResponseCode() used here. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** The product types used here. */
    public @interface ProductType {
        String SUBS = "subs";
    }

    private static volatile List<String> testPurchases = Collections.emptyList();

    /**
     * Only for tests: the subscriptions (product ids) the store holds as bought from now on, for
     * every client. Called with no ids, the store holds nothing again.
     */
    public static void setTestPurchases(String... productIds) {
        testPurchases = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(productIds)));
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (ProductType.SUBS.equals(params.getProductType())) {
            for (String productId : testPurchases) {
                purchases.add(new Purchase(Collections.singletonList(productId), Purchase.PurchaseState.PURCHASED));
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    /** Every product asked for is offered, so a purchase flow can be started for it. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /** The user never completes the purchase: the flow ends as cancelled, with nothing bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult cancelled = result(BillingResponseCode.USER_CANCELED, "Purchases are not available (stand-in)");
        purchasesUpdatedListener.onPurchasesUpdated(cancelled, null);
        return cancelled;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
