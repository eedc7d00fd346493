// Stand-in for the billing client library (com.android.billingclient.api), which is not served here: see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/** Owned purchases are also what the purchase history lists. */
public class Purchase extends PurchaseHistoryRecord {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final int purchaseState;
    boolean acknowledged;

    public Purchase(String sku, String purchaseToken, int purchaseState) {
        super(sku, purchaseToken);
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
