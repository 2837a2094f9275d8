package com.zenlavex.library;

import android.app.Application;

/**
 * The app's Application (named in the manifest). It creates the one AdMobOpenAdWrapper, which
 * follows the process and activity lifecycles from then on.
 */
public class AppOpenAdActivity extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new AdMobOpenAdWrapper(this);
    }
}
