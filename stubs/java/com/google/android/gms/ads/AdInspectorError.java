/* Stand-in for the Google Mobile Ads ad inspector error: an AdError given when the inspector fails. */
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {

    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
