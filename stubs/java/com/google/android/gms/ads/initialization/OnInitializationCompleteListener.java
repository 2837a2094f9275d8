/* Stand-in for the Google Mobile Ads initialization listener: called once set-up is done. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
