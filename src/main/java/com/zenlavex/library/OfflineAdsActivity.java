package com.zenlavex.library;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Offline (house) ads. Only the timer is set up: it notes the activity, the interval in seconds
 * and when the interval started. Nothing shows an offline ad yet.
 */
public class OfflineAdsActivity {

    static Activity activity;
    static int timerSeconds;
    static long timerStart;

    public static void initTimer(Activity activity, int seconds) {
        OfflineAdsActivity.activity = activity;
        timerSeconds = seconds;
        timerStart = SystemClock.elapsedRealtime();
    }
}
