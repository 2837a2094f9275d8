package com.zenlavex.library;

import static org.junit.Assert.*;

import android.app.Dialog;
import com.google.android.gms.ads.MobileAds;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppOpenAdTest extends AdsBase {

    @Test
    public void firstAdLoadsAfter5sShowsOnReturnAndIsReplaced() throws Exception {
        AdMobWrapper.activateAdUnitTest(true);
        var app = startApp();
        runFor(5500); // the first load, 5 s after start
        assertTrue(AdMobOpenAdWrapper.isOpenAppAdAvailable());

        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        away(app);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        int loads = MobileAds.loadRequests.size();
        ad.dismiss();
        idle();
        assertEquals(loads + 1, MobileAds.loadRequests.size());
        assertTrue(AdMobOpenAdWrapper.isOpenAppAdAvailable());

        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        AdMobOpenAdWrapper.cancelOpenAdsShowRequest();
        away(app);
        assertSame(ad, ShadowDialog.getLatestDialog());
    }
}
