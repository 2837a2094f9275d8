/*
 * Stand-in for the game's C++ side of IAP's native methods (see Game).
 */
package com.zenlavex.game;

import com.zenlavex.library.IAP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, IAP's native methods run here: getSKUList registers Game.products through
 * IAP.registerSKU in insertion order; the others only record their call in Game.calls.
 */
@Implements(IAP.class)
public class ShadowIAP {

    @Implementation
    protected static void getSKUList() {
        Game.getSKUList();
    }

    @Implementation
    protected static void onConsumeSuccess(String productId, int quantity) {
        Game.record("onConsumeSuccess", productId, quantity);
    }

    @Implementation
    protected static void onPurchaseChange(String token, String productId, String orderId, int status) {
        Game.record("onPurchaseChange", token, productId, orderId, status);
    }

    @Implementation
    protected static void onPurchaseSuccess(String token, String productId, String orderId) {
        Game.record("onPurchaseSuccess", token, productId, orderId);
    }

    @Implementation
    protected static void onPurchaseSuccess(String productId) {
        Game.record("onPurchaseSuccess", productId);
    }

    @Implementation
    protected static void onPurchaseCancel() {
        Game.record("onPurchaseCancel");
    }

    @Implementation
    protected static void onPurchaseError() {
        Game.record("onPurchaseError");
    }

    @Implementation
    protected static void onSubscriptionEnd(String productId) {
        Game.record("onSubscriptionEnd", productId);
    }

    @Implementation
    protected static void setOwnedSKU(String productId) {
        Game.record("setOwnedSKU", productId);
    }

    @Implementation
    protected static void setSubscribeState(int active) {
        Game.record("setSubscribeState", active);
    }

    @Implementation
    protected static void onPurchaseResponse(int responseCode) {
        Game.record("onPurchaseResponse", responseCode);
    }
}
