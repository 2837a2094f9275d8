package com.zenlavex.library;

import static org.junit.Assert.*;

import com.google.android.gms.ads.MobileAds;
import java.util.Collections;
import org.junit.Test;

public class AppOpenAdRetryTest extends AdsBase {

    @Test
    public void failedLoadIsRetriedAfter5s() throws Exception {
        AdMobWrapper.activateAdUnitTest(false);
        var app = startApp();
        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        away(app); // no ad yet: one is loaded now, and fails
        runFor(6000);
        // That load, the first one (5 s after start) and the retry 5 s after the failure; maybe the
        // retry of the first one too, when the start took more than 4.5 s.
        int loads = Collections.frequency(MobileAds.loadRequests, "YOUR_APP_OPEN_AD_UNIT_ID");
        assertTrue(loads + " loads", loads == 3 || loads == 4);
        assertFalse(AdMobOpenAdWrapper.isOpenAppAdAvailable());
    }
}
