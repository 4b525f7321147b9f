// Plain stand-in for the Google Play Billing Library (com.android.billingclient:billing 6.0.1, which
// is not served here) for local runs and tests: only the members the app calls, by their real names.
package com.android.billingclient.api;

/** Told when the connection to the billing service is set up or lost. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
