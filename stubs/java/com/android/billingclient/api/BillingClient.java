// Stand-in for Play Billing's BillingClient: answers from BillingStore; listeners run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3, FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1,
            SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ERROR = 6,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8, NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);
    private static final BillingResult NOT_OWNED = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);

    private final Context context;
    private PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static final class Builder {
        private final BillingClient client;

        private Builder(Context context) {
            client = new BillingClient(context);
        }

        public Builder setListener(PurchasesUpdatedListener listener) { client.listener = listener; return this; }

        /**
         * Ignores its params, and build checks nothing, whereas the real builder throws from build
         * when pending purchases were not enabled or no listener was set.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public BillingClient build() { return client; }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingStore.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    public void endConnection() { ready = false; }

    public boolean isReady() { return ready; }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        boolean known = FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature);
        return new BillingResult(known ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        // The country here is the default Locale's at the time the task runs, not that of a Play
        // account.
        BillingStore.post(() -> configListener.onBillingConfigResponse(OK, new BillingConfig(Locale.getDefault().getCountry())));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        BillingStore.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : BillingStore.catalogue) {
                    if (details.getProductId().equals(product.productId)
                            && details.getProductType().equals(product.productType)) found.add(details);
                }
            }
            detailsListener.onProductDetailsResponse(OK, new QueryProductDetailsResult(found));
        });
    }

    /** Answers OK; the flow's outcome then reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Uses only the first product, ignores activity and readiness and always returns OK; the
        // real client answers SERVICE_DISCONNECTED when not connected.
        BillingStore.launch(params.productDetailsParamsList.get(0).productDetails, context.getPackageName(), listener);
        return OK;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        BillingStore.post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : BillingStore.owned) {
                // only subscriptions renew, and none is ever cancelled here
                String type = purchase.isAutoRenewing() ? ProductType.SUBS : ProductType.INAPP;
                if (type.equals(params.productType)) found.add(purchase);
            }
            purchasesListener.onQueryPurchasesResponse(OK, found);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingStore.post(() -> ackListener.onAcknowledgePurchaseResponse(
            BillingStore.acknowledge(params.purchaseToken) ? OK : NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingStore.post(() -> {
            int i = BillingStore.indexOf(params.purchaseToken);
            if (i >= 0) BillingStore.owned.remove(i);
            consumeListener.onConsumeResponse(i >= 0 ? OK : NOT_OWNED, params.purchaseToken);
        });
    }
}
