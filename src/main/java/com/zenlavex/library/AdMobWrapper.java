/*
 * Global AdMob setup and app-state hooks. initWithAppID writes the app ID into the manifest
 * metadata bundle and starts MobileAds initialization, which completes asynchronously and sets
 * adsReady. It then applies a request configuration: test device IDs, child-directed and
 * under-age-of-consent tags driven by one flag, and a maximum content rating of G. The static
 * switches for debug logging, the test ad unit and the ads inspector are read by other wrappers,
 * so set them first. The lifecycle hooks mute or unmute ad audio, forward events to
 * AdMobBannerWrapper and track appActive.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdMobWrapper {

    /**
     * useAdUnitTest is read inside AdMobOpenAdWrapper.init, so it only takes effect if set before
     * that call.
     */
    protected static boolean useAdUnitTest = false, useAdsInspector = false;
    private static boolean useDebugLog = false;
    private static String TAG = "EDUCALOG:ADMOB";
    public static Activity activity;
    public static boolean adsReady = false;
    public static void activateDebugLog(boolean bDebug) {
        useDebugLog = bDebug;
    }

    public static void activateAdUnitTest(boolean bTest) {
        useAdUnitTest = bTest;
    }

    public static void activateAdsInspector(boolean bTest) {
        useAdsInspector = bTest;
    }

    /**
     * Messages are dropped unless activateDebugLog(true) was called; callers still build their
     * strings either way.
     */
    public static void debugLog(String message) {
        if(!useDebugLog) return;
        Log.d(TAG, message);
    }

    /**
     * Wraps the single device ID in a one-element list and delegates to the list overload.
     */
    public static void initWithAppID(Activity activity, String applicationId, boolean mTagForChildDirectedTreatment, String testDeviceId)
    {
        initWithAppID(activity, applicationId, mTagForChildDirectedTreatment, Collections.singletonList(testDeviceId));
    }

    public static boolean appActive = true;
    /**
     * A shared static list: each initWithAppID call appends the fixed IDs and then the caller's
     * IDs.
     */
    static List<String> testDevices = new ArrayList<String>();

    public static void initWithAppID(Activity activity, String applicationId, boolean mTagForChildDirectedTreatment, List<String> deviceIds) {

        AdMobWrapper.activity = activity;

        // If the metadata bundle is absent, the resulting NullPointerException is caught and
        // logged, and initialization continues.
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            applicationInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", applicationId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        testDevices.add("1F8F061E02C339F87F32ED170F952048");
        testDevices.add("3F92BB548ED7C9907ADBD48E0D04156B");
        testDevices.add("DA45911DBD89E9570792A128CECDB426");
        testDevices.add("04488556B4D9C54E6BCB648EBFBD17F3");
        testDevices.add("418A2F3DFA19C836BBD58D39CA18986D");
        testDevices.add("DE9D5B2CA2A4F0DDB40E8FA2768D8250");
        testDevices.add("27990E5B90E5575BA5C26A0CD88A6B90");
        testDevices.add("3426CB7559697D23050DA73CD35C2BCE");
        testDevices.add("604a542f1e99696302e22d0f2570187e");
        testDevices.add("DF529355B080768E2AC624E457E1C911");
        testDevices.add("6BEA5C80652294E8245100D3DA51C308");

        testDevices.addAll(deviceIds);

        debugLog("begin MobileAds.initialize");

        // Runs asynchronously; adsReady stays false until the listener fires.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                debugLog("ADS READY A");

                // The adapter status map is only walked when debug logging is on, so no time is
                // spent on it otherwise.
                if (useDebugLog) {
                    Map<String, AdapterStatus> statusMap  = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        if(status != null)
                            debugLog("Adapter name: " + adapterClass + ", Description: " + status.getDescription() + ", Latency: " + status.getLatency());
                    }
                }

                debugLog("ADS READY B");

                adsReady = true;
            }
        });

        debugLog("begin MobileAds.setRequestConfiguration");

        // Starts from the current configuration, so fields not set here keep their existing
        // values.
        RequestConfiguration.Builder configuration = MobileAds.getRequestConfiguration().toBuilder();
        configuration.setTestDeviceIds(testDevices);
        // A single flag sets both the child-directed tag and the under-age tag to true or both to
        // false.
        configuration.setTagForChildDirectedTreatment(mTagForChildDirectedTreatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        configuration.setTagForUnderAgeOfConsent(mTagForChildDirectedTreatment ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        configuration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);

        MobileAds.setRequestConfiguration(configuration.build());
    }
    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {
        // Ad audio is at full volume while the app is resumed and muted on pause and stop.
        MobileAds.setAppVolume(1f);
        AdMobBannerWrapper.onResume();
        appActive = true;
    }

    public static void onPause(Activity activity) {
        appActive = false;
        MobileAds.setAppVolume(0f);
        AdMobBannerWrapper.onPause();
    }

    public static void onStop(Activity activity) {
        MobileAds.setAppVolume(0f);
    }

    /**
     * Forwards destruction to the banner wrapper and marks the app inactive.
     */
    public static void onDestroy(Activity activity) {
        AdMobBannerWrapper.onDestroy();
        appActive = false;
    }

    /**
     * Always returns false, so the ads layer never consumes the back press.
     */
    public static boolean onBackPressed() {
        return false;
    }
}
