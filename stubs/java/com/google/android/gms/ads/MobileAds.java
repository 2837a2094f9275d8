/*
 * Stand-in for the Google Mobile Ads SDK entry point: keeps the request configuration and app
 * volume, reports one ready adapter on the main looper, and answers ad loads from the ad unit id
 * alone (well-formed "ca-app-pub-<digits>/<digits>" loads, anything else fails). The ad inspector
 * shows as a plain dialog, as full-screen ads do. As the real SDK does, a load asked for off the
 * main thread throws IllegalStateException.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1f;
    /** Stand-in only: ad unit id of every load asked for, in order (any thread). */
    public static final List<String> loadRequests = Collections.synchronizedList(new ArrayList<String>());

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final long start = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            final int latency = (int) (SystemClock.uptimeMillis() - start);
            AdapterStatus ready = new AdapterStatus() {
                public State getInitializationState() { return State.READY; }
                public String getDescription() { return "Stand-in ad service ready"; }
                public int getLatency() { return latency; }
            };
            final Map<String, AdapterStatus> map = Collections.singletonMap(MobileAds.class.getName(), ready);
            listener.onInitializationComplete(() -> map);
        });
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /** Stand-in only: the last volume set. */
    public static float getAppVolume() {
        return appVolume;
    }

    /** Stand-in only: records a load and returns its error, or null when the id is well formed. */
    public static LoadAdError check(String adUnitId) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Must be called on the main UI thread.");
        loadRequests.add(adUnitId);
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) return null;
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId,
                "com.google.android.gms.ads", null);
    }

    /** Stand-in only: answers a full-screen ad load on the main looper with the given ad or an error. */
    public static <T> void answer(String adUnitId, AdLoadCallback<T> callback, T ad) {
        final LoadAdError error = check(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(error);
        });
    }

    /** Shows the ad inspector as a plain dialog; closing it tells the listener null (no error). */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        showDialog(context, "Ad inspector", () -> listener.onAdInspectorClosed(null));
    }

    /** Stand-in only: shows a full-screen ad as a plain dialog; closing it tells the callback. */
    public static void showFullScreen(Activity activity, FullScreenContentCallback callback) {
        showDialog(activity, "Ad", () -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        if (callback != null) callback.onAdShowedFullScreenContent();
    }

    private static void showDialog(Context context, String text, Runnable onClose) {
        Dialog dialog = new Dialog(context);
        TextView view = new TextView(context);
        view.setText(text);
        dialog.setContentView(view);
        // Dismiss and cancel both end here.
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }
}
