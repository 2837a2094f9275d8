/*
 * Checks the loading dialog IAP shows while it verifies a purchase, and that a purchase without
 * network is refused before any store flow. Both tests register one in-app product, gems, with the
 * game and the store before starting the app.
 */
package com.zenlavex.marbelmuslimkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import com.android.billingclient.api.BillingStore;
import com.zenlavex.game.Game;
import com.zenlavex.library.IAP;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoadingDialogTest extends AppTestBase {

    private static AppActivity startWithProduct() {
        Game.products.put("gems", 0);
        // $1 given as 1_000_000 price micros.
        BillingStore.addInAppProduct("gems", "Gems", "Gems", "$1", 1_000_000, "USD");
        return startApp().get();
    }

    @Test
    public void verifyingAPurchaseShowsThenClosesTheLoadingDialog() throws Exception {
        AppActivity activity = startWithProduct();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingStore.payNextFlow(keys.getPrivate());
        IAP.init(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        runFor(500);
        IAP.purchase("gems");
        runFor(2000);
        assertEquals(1, BillingStore.flowCount());
        ProgressDialog shown = null;
        // The last ProgressDialog shown, still listed after being dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) shown = (ProgressDialog) d;
        }
        assertNotNull("no loading dialog", shown);
        assertEquals("Validating purchase..", shadowOf(shown).getMessage().toString());
        // The dialog was shown with the validating message and closed once the purchase was
        // handled.
        assertFalse("still open", shown.isShowing());
    }

    @Test
    public void withoutNetworkPurchaseIsRefusedBeforeTheFlow() throws Exception {
        AppActivity activity = startWithProduct();
        runFor(500);
        // A null active network means no connection, so IAP must stop at its own check.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IAP.purchase("gems");
        idle();
        assertEquals("The device must be connected to the internet to complete this action!",
                ShadowToast.getTextOfLatestToast());
        // No flow reached the store.
        assertEquals(0, BillingStore.flowCount());
    }
}
