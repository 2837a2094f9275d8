package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Sign-in wrapper. No sign-in flow is started yet; results for RC_SIGN_IN are only logged.
 */
public class AccountKitWrapper {
    /** Request code of the sign-in screen; differs from the activity's other request codes. */
    public static final int RC_SIGN_IN = 9001;
    private static final String TAG = "EDUCALOG:ACCOUNT";
    public static Activity activity;

    public static void init(Activity activity) {
        AccountKitWrapper.activity = activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " result " + resultCode);
    }
}
