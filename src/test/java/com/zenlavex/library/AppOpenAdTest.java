/*
 * Timing tests of the app-open ad. They check that the first ad loads 5 s after start, shows only
 * on a return that follows a request, and is reloaded once after dismissal. They also check that
 * cancelling drops the request and that the show still happens when another activity ends during
 * the 500 ms before it.
 */
package com.zenlavex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import com.google.android.gms.ads.MobileAds;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppOpenAdTest extends AdsBase {

    @Test
    public void firstAdLoadsAfter5sShowsOnReturnAndIsReplaced() throws Exception {
        AdMobWrapper.activateAdUnitTest(true);
        var app = startApp();
        // 5500 ms covers the 5 s delay with room to spare.
        runFor(5500); // the first load, 5 s after start
        assertTrue(AdMobOpenAdWrapper.isOpenAppAdAvailable());

        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        away(app);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        int loads = MobileAds.loadRequests.size();
        ad.dismiss();
        idle();
        // Dismissing the shown ad starts exactly one new load.
        assertEquals(loads + 1, MobileAds.loadRequests.size());
        assertTrue(AdMobOpenAdWrapper.isOpenAppAdAvailable());

        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        AdMobOpenAdWrapper.cancelOpenAdsShowRequest();
        away(app);
        // After the cancel, the latest dialog is still the first ad, so nothing new was shown.
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adShowsOnReturnWhenAnotherActivityEndsBeforeTheShow() {
        AdMobWrapper.activateAdUnitTest(true);
        var app = startApp();
        AdMobOpenAdWrapper.fetchAd();
        // The loop runs past the start's own attempt before the request is made, so only the
        // return below can use that request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the start's show attempt
        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.restart().resume();
        // Within the 500 ms before the show, another activity (a splash screen, say) ends.
        Robolectric.buildActivity(Activity.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
