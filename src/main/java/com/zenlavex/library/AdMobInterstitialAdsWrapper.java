package com.zenlavex.library;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads one interstitial and keeps it. Nothing shows it yet; isInterstitialShown follows its
 * full-screen callbacks.
 */
public class AdMobInterstitialAdsWrapper {

    /** The loaded ad, null until a load succeeds and again after it was shown and closed. */
    static InterstitialAd interstitialAd = null;
    private static boolean interstitialShown = false;

    /**
     * AppActivity passes the offline ad's image and store package, as it does to the banner, and
     * true as the last flag; this wrapper uses none of the three.
     */
    public static void init(Activity activity, String adUnitId, int offlineImageResId, String offlinePackage, boolean unused) {
        // activateAdUnitTest must be called before init to take effect here.
        String id = !AdMobWrapper.useAdUnitTest ? adUnitId : "ca-app-pub-3940256099942544/1033173712";
        final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                interstitialShown = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown ad cannot be shown again.
                interstitialShown = false;
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialShown = false;
                interstitialAd = null;
            }
        };
        InterstitialAd.load(activity, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                AdMobWrapper.debugLog("AdMobInterstitialAdsWrapper : onAdLoaded");
                interstitialAd = ad;
                ad.setFullScreenContentCallback(fullScreenCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMobWrapper.debugLog("AdMobInterstitialAdsWrapper : onAdFailedToLoad - " + loadAdError.getMessage() + " | " + loadAdError.getCode());
            }
        });
    }

    public static boolean isInterstitialShown() {
        return interstitialShown;
    }
}
