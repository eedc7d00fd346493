// Stand-in for the billing client library (com.android.billingclient.api), which is not served here: see BillingClient.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
