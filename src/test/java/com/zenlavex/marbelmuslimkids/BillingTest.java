/*
 * Runs the game's billing calls through IAP against BillingStore: the price catalogue, one-time,
 * consumable and subscription purchases, restore, refused flows and forged or pending purchases.
 * Purchases are signed with the private key of KEYS and IAP is initialised with its public key, so
 * only those pass the signature check; OTHER signs purchases that must fail. Products go into
 * BillingStore and Game.products before the app starts, buy arms and launches a flow and waits for
 * IAP, and Game records each call the game receives.
 */
package com.zenlavex.marbelmuslimkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.zenlavex.game.Game;
import com.zenlavex.library.IAP;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's billing flows through IAP, as the game calls them, against the store stand-in. */
public class BillingTest extends AppTestBase {
    private static final KeyPair KEYS = keys(), OTHER = keys();

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Static field initialisers can't throw checked exceptions, so a key generation
            // failure is wrapped as an unchecked error that fails the class.
            throw new AssertionError(e);
        }
    }

    /** Starts the app (products already set) and re-initialises IAP with the test public key. */
    private static ActivityController<AppActivity> start() throws Exception {
        ActivityController<AppActivity> app = startApp();
        // Lets startup work on the app's threads run before IAP is initialised a second time.
        runFor(200);
        IAP.init(app.get(), Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
        runFor(300);
        return app;
    }

    /** Pays the next flow with the test key, buys id and waits for IAP's handling; the store's purchase. */
    private static Purchase buy(String id) throws Exception {
        BillingStore.payNextFlow(KEYS.getPrivate());
        IAP.purchase(id);
        runFor(2000);
        // The first store purchase listing id; none means the flow did not end in a purchase.
        for (Purchase p : BillingStore.purchases()) if (p.getProducts().contains(id)) return p;
        throw new AssertionError("not bought: " + id);
    }

    private static String success(Purchase p, String id) {
        return "onPurchaseSuccess(" + p.getPurchaseToken() + ", " + id + ", " + p.getOrderId() + ")";
    }

    /** The PURCHASES_UPDATED broadcast, then IAP's refresh. */
    private static void broadcast() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        runFor(300);
    }

    /** The subscription's end is its purchase time plus amount of the Calendar field; returns it. */
    private static Calendar assertEnd(Purchase p, int field, int amount) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(p.getPurchaseTime());
        // Calendar.add clamps to the month's last day: bought on 31 January plus one month gives
        // 28 or 29 February.
        end.add(field, amount);
        // IAP gives the end as epoch milliseconds in a decimal string, so the expected value is
        // compared in that form.
        assertEquals("" + end.getTimeInMillis(), IAP.getTimePurchaseExpired());
        return end;
    }

    private static void inApp(String id) {
        // Prices are in micros: 15_000_000_000 is 15,000 times 1,000,000, matching the formatted
        // Rp 15.000.
        BillingStore.addInAppProduct(id, "T " + id, "D " + id, "Rp 15.000", 15_000_000_000L, "IDR");
    }

    private static void subscription(String id, String period) {
        // period is an ISO 8601 duration; assertEnd checks P1W, P1M and P1Y as 168 hours, one
        // month and one year.
        BillingStore.addSubscription(id, "T " + id, "D " + id, "Rp 49.000", 49_000_000_000L, "IDR", period, "o-" + id);
    }

    @Test
    public void catalogueAnswersFromStoredDetails() throws Exception {
        inApp("noads");
        subscription("vip", "P1M");
        Game.products.put("noads", 0);
        Game.products.put("vip", 1);
        // gone is known to the game but not to the store, so its price is the empty string.
        Game.products.put("gone", 0);
        startApp();
        Locale.setDefault(Locale.GERMANY); // the country is the store's, taken at the start
        assertEquals("Rp 15.000", IAP.getPrice("noads"));
        assertEquals("Rp 49.000", IAP.getPrice("vip"));
        assertEquals("", IAP.getPrice("gone"));
        assertEquals("IDR", IAP.getPriceCurrency());
        assertEquals("15000000000", IAP.getPriceValue("noads", false));
        // With true the micros are divided by a million, 49_000_000_000 giving 49000; with false,
        // above, the raw micros come back.
        assertEquals("49000", IAP.getPriceValue("vip", true));
        assertEquals("T noads", IAP.getTitle("noads"));
        assertEquals("D vip", IAP.getDescription("vip"));
        // startApp already idled, so the store's config was answered with the default locale's
        // country before the change to Germany.
        assertEquals("US", IAP.getCurrentCountryCode());
    }

    @Test
    public void oneTimePurchaseIsAcknowledgedReportedThenOwned() throws Exception {
        inApp("noads");
        Game.products.put("noads", 0);
        ActivityController<AppActivity> app = start();
        Purchase bought = buy("noads");
        assertTrue(BillingStore.purchases().get(0).isAcknowledged());
        app.pause().resume();
        runFor(300);
        assertTrue(Game.calls().contains(success(bought, "noads")));

        // A new activity must learn of the purchase from the store's records at start.
        app.pause().stop().destroy();
        Game.calls.clear();
        start();
        assertTrue(Game.calls().contains("setOwnedSKU(noads)"));
        IAP.purchase("noads");
        idle();
        // The owned item launches no second flow; the count stays at the first purchase's one.
        assertEquals(1, BillingStore.flowCount());
    }

    @Test
    public void consumableIsConsumedAndCanBeBoughtAgain() throws Exception {
        inApp("coins");
        // -1 marks the consumable here, as 0 does one-time items and 1 subscriptions in these
        // tests.
        Game.products.put("coins", -1);
        start();
        for (int i = 1; i <= 2; i++) {
            BillingStore.payNextFlow(KEYS.getPrivate());
            IAP.consumePurchase("coins");
            runFor(2000);
            // Each round adds exactly one success, so the second purchase is not blocked by the
            // first.
            assertEquals(i, Collections.frequency(Game.calls(), "onConsumeSuccess(coins, 1)"));
        }
        assertEquals(Collections.emptyList(), BillingStore.purchases());
    }

    @Test
    public void subscriptionGetsItsEndDateAndState() throws Exception {
        subscription("vip", "P1M");
        Game.products.put("vip", 1);
        Game.products.put("vip_y", 1);
        start();
        // Nothing is owned at start, so each subscription the game knows ends, vip_y included
        // though the store lacks it.
        assertTrue(Game.calls().containsAll(Arrays.asList("onSubscriptionEnd(vip)", "onSubscriptionEnd(vip_y)")));
        IAP.checkActiveSubscription();
        // State 0 is already recorded with no looper run after the call.
        assertTrue(Game.calls().contains("setSubscribeState(0)"));
        runFor(300);

        Purchase bought = buy("vip");
        assertTrue(BillingStore.purchases().get(0).isAcknowledged());
        assertTrue(Game.calls().contains(success(bought, "vip")));
        assertEquals("vip", IAP.getLastSkuTransaction());
        Calendar end = assertEnd(bought, Calendar.MONTH, 1);
        assertEquals(end.get(Calendar.YEAR), IAP.getYearSubscriptionEnd());
        // Calendar.MONTH is zero-based, January being 0, so IAP's month is compared in that form.
        assertEquals(end.get(Calendar.MONTH), IAP.getMonthSubscriptionEnd());
        assertEquals(end.get(Calendar.DATE), IAP.getDaySubscriptionEnd());

        Game.calls.clear();
        // The refresh must keep the same end date and now report the subscription as owned and
        // active.
        broadcast();
        assertEnd(bought, Calendar.MONTH, 1);
        IAP.checkActiveSubscription();
        runFor(300);
        assertTrue(Game.calls().containsAll(Arrays.asList("setOwnedSKU(vip)", "setSubscribeState(1)")));
        assertFalse(Game.calls().toString().contains("onSubscriptionEnd"));
    }

    @Test
    public void restoreReportsOwnedOrApologises() throws Exception {
        subscription("vip", "P1M");
        Game.products.put("vip", 1);
        start();
        IAP.restoreSubs();
        idle();
        assertEquals("We apologize, there is no Purchase to Restore", ShadowToast.getTextOfLatestToast());
        buy("vip");
        Game.calls.clear();
        IAP.restoreSubs();
        idle();
        assertEquals(Arrays.asList("setOwnedSKU(vip)"), Game.calls());
    }

    @Test
    public void refusedFlowsReachGameAndUser() throws Exception {
        inApp("noads");
        Game.products.put("noads", 0);
        // The plain startApp is enough: none of these flows yields a purchase to verify.
        startApp();
        IAP.purchase("noads");
        idle();
        // With no payNextFlow or failNextFlow armed, the flow ends with code 1, USER_CANCELED,
        // which the game gets before its cancel call.
        assertEquals(Arrays.asList("onPurchaseResponse(1)", "onPurchaseCancel()"), Game.calls());
        BillingStore.failNextFlow(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
        IAP.purchase("noads");
        idle();
        assertTrue(Game.calls().contains("onPurchaseError()"));
        assertEquals("We apologize, We are Sorry, this item is unavailable for right now!", ShadowToast.getTextOfLatestToast());
        // nope is in neither the store nor Game.products, so the purchase stops before any flow.
        IAP.purchase("nope");
        idle();
        assertEquals("Purchase error! \nUnknown product item!", ShadowToast.getTextOfLatestToast());
        // Without the Play Store package installed, IAP shows a dialog instead of launching a
        // flow.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
        IAP.purchase("noads");
        idle();
        assertEquals("Google Play Store Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, BillingStore.flowCount());
    }

    @Test
    public void forgedOrPendingPurchaseGrantsNothing() throws Exception {
        inApp("noads");
        inApp("pack");
        Game.products.put("noads", 0);
        Game.products.put("pack", 0);
        ActivityController<AppActivity> app = start();
        // Signed with the other key, the purchase fails IAP's check against the public key of
        // KEYS.
        BillingStore.payNextFlow(OTHER.getPrivate());
        IAP.purchase("noads");
        runFor(2000);
        assertEquals("BAD Signature on Purchase", ShadowToast.getTextOfLatestToast());
        BillingStore.pendNextFlow(KEYS.getPrivate());
        IAP.purchase("pack");
        runFor(2000);
        assertEquals("Your purchase is on Pending state and will be processed soon. Please wait and/or restart app",
            ShadowToast.getTextOfLatestToast());
        app.pause().resume();
        runFor(300);
        // Neither the forged nor the pending purchase may be reported as bought or owned, even
        // after a resume; the message shows the calls on failure.
        assertFalse(Game.calls().toString(), Game.calls().toString().matches(".*(onPurchaseSuccess|setOwnedSKU).*"));
        for (Purchase p : BillingStore.purchases()) assertFalse(p.isAcknowledged());
    }

    @Test
    public void subscriptionEndFollowsWeekOrYearPeriodOnPurchaseAndRefresh() throws Exception {
        subscription("week", "P1W");
        subscription("year", "P1Y");
        Game.products.put("week", 1);
        Game.products.put("year", 1);
        start();
        Purchase week = buy("week");
        // One week is checked as 7 × 24 = 168 hours after the purchase time.
        assertEnd(week, Calendar.HOUR, 168);
        broadcast();
        assertEnd(week, Calendar.HOUR, 168);
        Purchase year = buy("year");
        assertEnd(year, Calendar.YEAR, 1);
        broadcast(); // the later purchase's end is the one kept
        assertEnd(year, Calendar.YEAR, 1);
    }
}
