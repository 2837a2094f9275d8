/*
 * Stand-in for the Google Mobile Ads banner view: a plain FrameLayout that, once its ad unit id
 * loads (answered on the main looper), shows a solid placeholder with the word "Ad". It records
 * resume/pause/destroy in lifecycleCalls for a test to read.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    /** Stand-in only: "resume", "pause", "destroy" in the order called. */
    public final List<String> lifecycleCalls = new ArrayList<String>();

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {}
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener listener) { adListener = listener; }

    public void loadAd(AdRequest request) {
        final LoadAdError error = MobileAds.check(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
                return;
            }
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.DKGRAY);
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void resume() { lifecycleCalls.add("resume"); }
    public void pause() { lifecycleCalls.add("pause"); }
    public void destroy() { lifecycleCalls.add("destroy"); }
}
