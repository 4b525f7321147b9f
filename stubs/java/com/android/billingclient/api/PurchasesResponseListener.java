// Plain stand-in for the Google Play Billing Library (com.android.billingclient:billing 6.0.1, which
// is not served here) for local runs and tests: only the members the app calls, by their real names.
package com.android.billingclient.api;

import java.util.List;

/** Answer to BillingClient.queryPurchasesAsync. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
