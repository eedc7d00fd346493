// Stand-in for the billing client library (com.android.billingclient.api), which is not served here: see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends SkuDetailsParams {
        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setType(String skuType) {
            return this;
        }

        public SkuDetailsParams build() {
            return this;
        }
    }
}
