// Stand-in for the billing client library (com.android.billingclient.api), which is not served here, and for
// the store behind it, which is not rebuilt. It answers unpaid: it holds the purchases owned on this device, none
// until a test's own call to setOwnedPurchases adds one, and takes no payment. Like the real client, it answers
// every listener on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: the purchases that this device owns from now on. */
    public static void setOwnedPurchases(Purchase... purchases) {
        owned.clear();
        owned.addAll(Arrays.asList(purchases));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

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

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(ok()));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    /** No payment can be taken here: the flow reports what is already owned of its sku, or a cancel. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(params.skuDetails.getSku())) {
                purchases.add(purchase);
            }
        }
        BillingResult result = purchases.isEmpty() ? new BillingResult(BillingResponseCode.USER_CANCELED) : ok();
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        mainHandler.post(() -> listener.onConsumeResponse(ok(), params.purchaseToken));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>(owned);
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(ok(), records));
    }
}
