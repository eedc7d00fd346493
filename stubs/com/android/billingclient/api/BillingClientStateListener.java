// Stand-in for the billing client library (com.android.billingclient.api), which is not served here: see BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
