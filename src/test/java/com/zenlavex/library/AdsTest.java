/*
 * Robolectric tests of the ad setup as the app start leaves it: the request configuration, the
 * offline banner's place and store link, the ads inspector switch, the banner's lifecycle and
 * volume, and the rules for showing an app-open ad. Flags such as activateAdUnitTest are set
 * before startApp because the wrappers read them in init.
 */
package com.zenlavex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends AdsBase {

    @Test
    public void adsSetUp() {
        // The flag is reset so the assertion proves that this start set it.
        AdMobWrapper.adsReady = false;
        // Any configuration left by earlier tests is cleared, so the values checked below come
        // from this start.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        startApp();
        assertTrue(AdMobWrapper.adsReady);
        RequestConfiguration c = MobileAds.getRequestConfiguration();
        // The start must register this test device id, tag requests as child-directed and under
        // the age of consent, and cap content at rating G.
        assertTrue(c.getTestDeviceIds().contains("6BEA5C80652294E8245100D3DA51C308"));
        assertEquals(1, c.getTagForChildDirectedTreatment());
        assertEquals(1, c.getTagForUnderAgeOfConsent());
        assertEquals("G", c.getMaxAdContentRating());
    }

    @Test
    public void offlineBannerAtBottomOpensStore() {
        // With the real unit id no ad loads under the test, so the offline banner has to stay
        // visible.
        AdMobWrapper.activateAdUnitTest(false);
        var activity = startApp().get();
        View content = activity.findViewById(android.R.id.content);
        assertSame(content, AdMobBannerWrapper.bannerLayout.getParent());
        // A positive top together with a bottom equal to the content height places the banner at
        // the content's lower edge.
        assertTrue(AdMobBannerWrapper.bannerLayout.getTop() > 0);
        assertEquals(content.getHeight(), AdMobBannerWrapper.bannerLayout.getBottom());
        assertTrue(AdMobBannerWrapper.offlineBanner.isShown());
        assertFalse(AdMobBannerWrapper.adView.isShown());
        AdMobBannerWrapper.offlineBanner.performClick();
        assertEquals("market://details?id=com.zenlavex.marbelkisah25nabi",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsInspectorOpensAtStartOnlyWhenSwitchedOn() {
        AdMobWrapper.activateAdsInspector(false);
        startApp();
        assertNull(ShadowDialog.getLatestDialog());
        AdMobWrapper.activateAdsInspector(true);
        startApp();
        // The flag is switched back off at once so it does not carry into other tests. The dialog
        // from the second start is still showing.
        AdMobWrapper.activateAdsInspector(false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerAdFollowsLifecycleAndVolume() {
        // Test unit ids do load here, so the ad view replaces the offline banner.
        AdMobWrapper.activateAdUnitTest(true);
        var app = startApp();
        var adView = AdMobBannerWrapper.adView;
        assertTrue(adView.isShown());
        assertFalse(AdMobBannerWrapper.offlineBanner.isShown());
        app.pause();
        // Pause and stop both mute ads. The volume set to 1 between them is zeroed again by stop,
        // and resume brings it back to 1.
        assertEquals(0f, MobileAds.getAppVolume(), 0);
        MobileAds.setAppVolume(1f);
        app.stop();
        assertEquals(0f, MobileAds.getAppVolume(), 0);
        app.restart().resume();
        assertEquals(1f, MobileAds.getAppVolume(), 0);
        app.pause().stop().destroy();
        // The first resume comes from startApp. Each later activity step reaches the banner
        // exactly once, in order.
        assertEquals(Arrays.asList("resume", "pause", "resume", "pause", "destroy"), adView.lifecycleCalls);
    }

    @Test
    public void appOpenAdRules() throws Exception {
        AdMobWrapper.activateAdUnitTest(true);
        var app = startApp();
        AdMobOpenAdWrapper.fetchAd();
        idle();
        // An interstitial on screen keeps the request pending.
        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        // While the interstitial is showing, the pending open-ad request must wait.
        AdMobInterstitialAdsWrapper.interstitialAd.show(app.get());
        Dialog interstitial = ShadowDialog.getLatestDialog();
        away(app);
        assertSame(interstitial, ShadowDialog.getLatestDialog());
        interstitial.dismiss();
        away(app);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotSame(interstitial, ad);
        assertTrue(ad.isShowing());
        ad.dismiss();
        // One attempt uses the request up.
        away(app);
        assertSame(ad, ShadowDialog.getLatestDialog());
        // An ad loaded 4 h ago (the app's clock is new Date(): loadTime set by reflection) is replaced, not shown.
        Field loadTime = AdMobOpenAdWrapper.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // 4 * 3600000 ms is 14,400,000 ms, or 4 h.
        loadTime.set(null, new Date().getTime() - 4 * 3600000L);
        assertFalse(AdMobOpenAdWrapper.isOpenAppAdAvailable());
        AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady();
        away(app);
        assertSame(ad, ShadowDialog.getLatestDialog());
        // The return loaded a fresh ad instead of showing the stale one.
        assertTrue(AdMobOpenAdWrapper.isOpenAppAdAvailable());
    }
}
