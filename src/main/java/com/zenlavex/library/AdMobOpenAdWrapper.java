/*
 * Manages one app-open ad for the whole process, kept in static fields along with its load time.
 * init stores the ad unit and orientation, builds the load and full-screen callbacks, and
 * schedules the first load 5 s later on the main thread. A loaded ad stays usable for 4 hours.
 * Showing takes two steps: a caller arms requestToShow with requestToShowAppOpenAdIfReady, then
 * the next process ON_RESUME waits 500 ms and calls showAdIfAvailable. That method shows the ad in
 * the activity the lifecycle callbacks last recorded, unless an interstitial is on screen. The
 * constructor must run so those callbacks feed openAdActivity, and init must run before fetchAd
 * does anything.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdMobOpenAdWrapper implements LifecycleObserver, Application.ActivityLifecycleCallbacks{

    /**
     * The single cached ad: set in onAdLoaded, cleared on dismissal or on a failed show.
     */
    private static AppOpenAd appOpenAd = null;
    private static AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private static FullScreenContentCallback fullScreenContentCallback;
    /**
     * Set by the constructor and passed as the load context in every fetchAd call.
     */
    private static AppOpenAdActivity myApplication = null;
    private Activity openAdActivity = null;
    /**
     * True from onAdShowedFullScreenContent until dismissal; while true, showAdIfAvailable will
     * not call show again.
     */
    private static boolean isShowingAd = false;
    /**
     * One-shot request flag; showAdIfAvailable clears it after acting, so each request yields at
     * most one show attempt.
     */
    private static boolean requestToShow = false;
    private static String AD_UNIT_ID;
    /**
     * Landscape until init picks the orientation from its isPortrait argument.
     */
    private static int adOrientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
    /**
     * Epoch milliseconds of the last successful load; the 0 start value never matters because
     * isAdAvailable also needs a non-null ad.
     */
    private static long loadTime = 0;

    /**
     * Registers for per-activity callbacks, which track openAdActivity, and for process-wide
     * lifecycle events, which drive the show attempt.
     */
    public AdMobOpenAdWrapper(AppOpenAdActivity appOpenAdActivity) {
        super();
        myApplication = appOpenAdActivity;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdMobWrapper.debugLog("AdMobOpenAdWrapper.onStart");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume()
    {
        AdMobWrapper.debugLog("AdMobOpenAdWrapper.onResume");
        // Each process resume schedules one attempt 500 ms later on the main thread; if several
        // run, the first clears requestToShow and the others return early.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            AdMobWrapper.debugLog("AdMobOpenAdWrapper.onResume - after 500ms");
            showAdIfAvailable();
        }, 500);
    }

    /**
     * Returns early before init, because AD_UNIT_ID is still null, or while a fresh ad is held;
     * otherwise it starts an asynchronous load whose result arrives in loadCallback.
     */
    public static void fetchAd() {
        if (AD_UNIT_ID == null) {
            AdMobWrapper.debugLog("AdMobOpenAdWrapper.fetchAd : AD_UNIT_ID is empty");
            return;
        }
        if (isAdAvailable()) {
            AdMobWrapper.debugLog("AdMobOpenAdWrapper.fetchAd : ad is available!");
            return;
        }
        AdMobWrapper.debugLog("AdMobOpenAdWrapper.fetchAd : requesting w/ ID: " + AD_UNIT_ID);
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication,
                AD_UNIT_ID,
                request,
                adOrientation,
                loadCallback);
    }

    /** Creates and returns ad request. */
    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private static boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: loaded at 10:00; at 13:59 the difference is 14,340,000 ms, below the 4-hour
        // limit of 14,400,000, so the ad is fresh; at exactly 14:00 the two are equal, so it is
        // not.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    public static boolean isAdAvailable() {
        // An expired ad stays in appOpenAd but counts as unavailable, so fetchAd goes on to
        // replace it.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable() {

        // Returns before clearing requestToShow, so the request survives to the next resume.
        if(AdMobInterstitialAdsWrapper.isInterstitialShown()){
            AdMobWrapper.debugLog("AdMobOpenAdWrapper.showAdIfAvailable : interstitial sedang tampil");
            return;
        }

        if(!requestToShow) {
            AdMobWrapper.debugLog("AdMobOpenAdWrapper.showAdIfAvailable : not requestToShow");
            return;
        }

        boolean isAdAvailable = isAdAvailable();

        // The else branch covers both a missing or expired ad and an ad already on screen; fetchAd
        // returns early in the second case if the ad is still fresh.
        if (!isShowingAd && isAdAvailable) {
            AdMobWrapper.debugLog("AdMobOpenAdWrapper.showAdIfAvailable : Will show ad.");
            // openAdActivity is the activity that last started or resumed. It becomes null only
            // when that activity is destroyed.
            appOpenAd.show(openAdActivity);
        } else {
            AdMobWrapper.debugLog("AdMobOpenAdWrapper.showAdIfAvailable : Can not show ad."
                    + (isAdAvailable ? "AD READY" : "AD NOT READY"));
            fetchAd();
        }
        // Reached after either a show call or a fetch, so an unmet request is not retried on a
        // later resume; the caller has to request again.
        requestToShow = false;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The started or resumed activity that came last overwrites the one recorded before it.
        openAdActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        openAdActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the recorded activity is destroyed.
        if (openAdActivity == activity) openAdActivity = null;
    }

    /**
     * With the test flag on, adUnitId is ignored and a fixed test unit is used. The callbacks
     * built here must exist before any fetchAd runs.
     */
    public static void init(Activity activity, String adUnitId, boolean isPortrait) {
        AD_UNIT_ID = !AdMobWrapper.useAdUnitTest ? adUnitId : "ca-app-pub-3940256099942544/3419835294";
        adOrientation = isPortrait ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;

        if(AdMobWrapper.useAdUnitTest)
            AdMobWrapper.debugLog("Open Ad using Test AD ID: " + AD_UNIT_ID);

        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                AdMobWrapper.debugLog("AdMobOpenAdWrapper.onAdDismissedFullScreenContent");
                // Dropping the shown ad and fetching right away gives the next request a fresh ad.
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                AdMobWrapper.debugLog("AdMobOpenAdWrapper : onAdFailedToShowFullScreenContent - "+ adError.getMessage() + " | " + adError.getCode());
                appOpenAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdMobWrapper.debugLog("AdMobOpenAdWrapper.onAdShowedFullScreenContent");
                isShowingAd = true;
            }
        };

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        AdMobWrapper.debugLog("AdMobOpenAdWrapper : onAdLoaded");
                        appOpenAd = ad;
                        // The callback is attached on load, so every cached ad reports its show
                        // and dismiss events here.
                        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        AdMobWrapper.debugLog("AdMobOpenAdWrapper : onAdFailedToLoad - "+ loadAdError.getMessage() + " | " + loadAdError.getCause() + " | " + loadAdError.getCode());
                        // Every failed load schedules one retry 5 s later, so retries repeat for
                        // as long as loads keep failing.
                        final ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
                        schedule.schedule(new Runnable() {
                            @Override
                            public void run() {
                                AdMobWrapper.debugLog("AdMobOpenAdWrapper : Schedule.fetchAd");
                                // The ad SDK takes loads on the main thread only.
                                new Handler(Looper.getMainLooper()).post(() -> fetchAd());
                            }
                        }, 5, TimeUnit.SECONDS);
                        // shutdown() still lets the already-scheduled delayed task run, by the
                        // executor's default policy; the thread ends after that task.
                        schedule.shutdown();
                    }
                };

        // The first load runs 5 s after init: the executor thread hands it to the main thread.
        final ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
        schedule.schedule(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper.debugLog("AdMobOpenAdWrapper : FIRST fetchAd");
                new Handler(Looper.getMainLooper()).post(() -> fetchAd());
            }
        }, 5, TimeUnit.SECONDS);
        schedule.shutdown();
    }

    /**
     * Same result as isAdAvailable, offered under a public name.
     */
    public static boolean isOpenAppAdAvailable(){
        return isAdAvailable();
    }

    /**
     * Disarms a pending request before a resume acts on it.
     */
    public static void cancelOpenAdsShowRequest(){
        AdMobWrapper.debugLog("AdMobOpenAdWrapper.cancelOpenAdsShowRequest");
        requestToShow = false;
    }

    /**
     * Only arms the flag; the show happens on the next process resume if an ad is fresh by then.
     */
    public static void requestToShowAppOpenAdIfReady(){
        AdMobWrapper.debugLog("AdMobOpenAdWrapper.requestToShowAppOpenAdIfReady");
        requestToShow = true;
    }
}
