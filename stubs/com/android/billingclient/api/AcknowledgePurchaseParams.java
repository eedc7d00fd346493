// Stand-in for the billing client library (com.android.billingclient.api), which is not served here: see BillingClient.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends AcknowledgePurchaseParams {
        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return this;
        }
    }
}
