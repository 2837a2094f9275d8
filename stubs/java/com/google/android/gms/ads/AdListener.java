/* Stand-in for the Google Mobile Ads banner listener: told how an AdView's load ended. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
