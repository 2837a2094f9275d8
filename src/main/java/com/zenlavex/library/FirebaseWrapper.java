package com.zenlavex.library;

import android.app.Activity;

/**
 * Keeps the activity the push service runs for. Messages arrive through the manifest's
 * messaging service (AppActivity.FirebaseNotificationReceiver), so nothing else starts here.
 */
public class FirebaseWrapper {
    public static Activity activity;

    public static void init(Activity activity) {
        FirebaseWrapper.activity = activity;
    }
}
