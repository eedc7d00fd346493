// Stand-in for the billing client library (com.android.billingclient.api), which is not served here: see BillingClient.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
