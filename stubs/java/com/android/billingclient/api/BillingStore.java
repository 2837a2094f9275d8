// Stand-in for Google Play on this device: catalogue, purchases and next flow outcome (default cancelled).
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;
import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.*;

public final class BillingStore {
    static final List<ProductDetails> catalogue = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, PrivateKey> keys = new HashMap<>(); // by purchase token
    private static int nextCode = USER_CANCELED, nextState, flows;
    private static PrivateKey nextKey;

    public static void addInAppProduct(String id, String title, String description, String formattedPrice,
            long priceMicros, String currencyCode) {
        catalogue.add(new ProductDetails(id, BillingClient.ProductType.INAPP, title, description,
            formattedPrice, priceMicros, currencyCode, null, null));
    }

    // billingPeriod: "P1W", "P1M", "P3M", "P6M" or "P1Y"
    public static void addSubscription(String id, String title, String description, String formattedPrice,
            long priceMicros, String currencyCode, String billingPeriod, String offerToken) {
        catalogue.add(new ProductDetails(id, BillingClient.ProductType.SUBS, title, description,
            formattedPrice, priceMicros, currencyCode, billingPeriod, offerToken));
    }

    // The next flow only: paid, or pending, with purchase data signed by key (SHA1withRSA), or a code.
    public static void payNextFlow(PrivateKey key) { setNext(OK, PURCHASED, key); }
    public static void pendNextFlow(PrivateKey key) { setNext(OK, PENDING, key); }
    public static void failNextFlow(int responseCode) { setNext(responseCode, 0, null); }

    public static List<Purchase> purchases() { return new ArrayList<>(owned); }
    // flows launched since the last reset
    public static int flowCount() { return flows; }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        keys.clear();
        flows = 0;
        setNext(USER_CANCELED, 0, null);
    }

    private static void setNext(int code, int state, PrivateKey key) {
        nextCode = code;
        nextState = state;
        nextKey = key;
    }

    // Takes the outcome set for this flow (the next is cancelled again) and delivers it.
    static void launch(ProductDetails details, String packageName, PurchasesUpdatedListener listener) {
        int code = nextCode, state = nextState;
        PrivateKey key = nextKey;
        setNext(USER_CANCELED, 0, null);
        flows++;
        // Unlike Play, no purchase screen appears: the outcome stored for this flow is posted to
        // the main looper without any user input.
        post(() -> {
            String id = details.getProductId();
            int result = code;
            for (Purchase p : owned) {
                if (code == OK && p.getProducts().contains(id)) result = ITEM_ALREADY_OWNED;
            }
            List<Purchase> bought = null;
            if (result == OK) {
                String token = UUID.randomUUID().toString();
                JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + (new Random().nextLong() & Long.MAX_VALUE))
                    .put("packageName", packageName)
                    .put("productId", id)
                    .put("productIds", new JSONArray().put(id))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state == PURCHASED ? 0 : 4)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", false);
                if (BillingClient.ProductType.SUBS.equals(details.getProductType())) json.put("autoRenewing", true); // as Play
                bought = Collections.singletonList(sign(json, key));
                owned.add(bought.get(0));
                keys.put(token, key);
            }
            listener.onPurchasesUpdated(new BillingResult(result), bought);
        });
    }

    // Play's data then says acknowledged: a re-signed copy replaces it. False for an unknown token.
    static boolean acknowledge(String token) throws Exception {
        int i = indexOf(token);
        if (i >= 0) owned.set(i, sign(new JSONObject(owned.get(i).getOriginalJson()).put("acknowledged", true), keys.get(token)));
        return i >= 0;
    }

    static int indexOf(String token) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(token)) return i;
        }
        return -1;
    }

    private static Purchase sign(JSONObject json, PrivateKey key) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.toString().getBytes(StandardCharsets.UTF_8));
        return new Purchase(json.toString(), Base64.getEncoder().encodeToString(signer.sign()));
    }

    interface Step { void run() throws Exception; }

    // Runs step on the main looper, where the library calls its listeners.
    static void post(Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
