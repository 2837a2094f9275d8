/* Stand-in for the Google Mobile Ads ad inspector's close listener: null when it closed without error. */
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
