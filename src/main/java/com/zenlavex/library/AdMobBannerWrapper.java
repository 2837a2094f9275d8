/*
 * Lays one ad strip over the activity: a FrameLayout holding the offline image and an AdView,
 * stacked and centred, added on top of the existing content at the given gravity. The AdView
 * starts GONE, and onAdLoaded hides the image and shows the ad; a failed load leaves things as
 * they are. The views live in static fields. The host forwards its lifecycle to onResume, onPause
 * and onDestroy, which do nothing until init has created adView.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;

/**
 * One banner over the activity's content. The offline banner image shows until an ad loads;
 * tapping it opens the store page of the offline package.
 */
public class AdMobBannerWrapper {

    static FrameLayout bannerLayout;
    static ImageView offlineBanner;
    static AdView adView;

    /**
     * AppActivity passes true and false as the two flags at the end; this wrapper reads neither.
     */
    public static void init(final Activity activity, int screenTypeResId, String adUnitId, int offlineBannerResId,
                            final String offlinePackage, int gravity, boolean unused1, boolean unused2) {
        // With useAdUnitTest set, the given id is ignored and a fixed test unit is used instead.
        String id = !AdMobWrapper.useAdUnitTest ? adUnitId : "ca-app-pub-3940256099942544/6300978111";
        // A screen_type of "phone" gets the 50 dp banner, any other the 90 dp one.
        AdSize size = "phone".equals(activity.getString(screenTypeResId)) ? AdSize.BANNER : AdSize.LEADERBOARD;
        // Converts the size's dp height to pixels by screen density. For example, 50 dp at density
        // 2 gives 100 px. The same value sizes both the AdView and the whole strip, so they match.
        int height = size.getHeightInPixels(activity);

        bannerLayout = new FrameLayout(activity);

        offlineBanner = new ImageView(activity);
        offlineBanner.setImageResource(offlineBannerResId);
        offlineBanner.setAdjustViewBounds(true);
        offlineBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + offlinePackage)));
            }
        });
        // With WRAP_CONTENT width and adjustViewBounds, the image fills the strip's height and
        // keeps its aspect ratio, centred horizontally.
        bannerLayout.addView(offlineBanner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(id);
        // Kept GONE until a load succeeds, so the offline image is what the user sees first.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                offlineBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The offline banner stays.
                AdMobWrapper.debugLog("AdMobBannerWrapper : onAdFailedToLoad - " + loadAdError.getMessage() + " | " + loadAdError.getCode());
            }
        });
        // Fixed to the ad size in pixels. For example, LEADERBOARD (728x90 dp) at density 1.5 is
        // 1092x135 px.
        bannerLayout.addView(adView, new FrameLayout.LayoutParams(size.getWidthInPixels(activity), height, Gravity.CENTER));

        // addContentView lays the strip over the content without shrinking it. The strip spans the
        // full width, and gravity chooses its edge.
        activity.addContentView(bannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        // The listener is set before this call, so an early result still reaches it.
        adView.loadAd(new AdRequest.Builder().build());

        // activateAdsInspector must be called before init to take effect here.
        if (AdMobWrapper.useAdsInspector) {
            MobileAds.openAdInspector(activity, new OnAdInspectorClosedListener() {
                @Override
                public void onAdInspectorClosed(AdInspectorError error) {
                    if (error != null)
                        AdMobWrapper.debugLog("AdMobBannerWrapper : onAdInspectorClosed - " + error.getMessage() + " | " + error.getCode());
                }
            });
        }
    }

    /**
     * The null check makes this a no-op if init has not run.
     */
    public static void onResume() {
        if (adView != null) adView.resume();
    }

    public static void onPause() {
        if (adView != null) adView.pause();
    }

    public static void onDestroy() {
        if (adView != null) adView.destroy();
    }
}
