// Plain stand-in for the Google Play Billing Library (com.android.billingclient:billing 6.0.1, which
// is not served here) for local runs and tests: only the members the app calls, by their real names.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A product the store offers; a subscription has one or more offers, each with its token. */
public final class ProductDetails {

    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** Made only by the stand-in BillingClient: one offer for a subscription, none otherwise. */
    ProductDetails(String productId, String productType) {
        this.subscriptionOfferDetails = BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer"))
                : null;
    }

    /** The subscription's offers; null for a product that is not a subscription. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {

        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
