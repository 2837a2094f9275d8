package com.zenlavex.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.zenlavex.marbelmuslimkids.AppTestBase;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;

abstract class AdsBase extends AppTestBase {

    /** The app goes to the background (process paused and stopped), comes back and waits for the show attempt. */
    static void away(ActivityController<?> app) {
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
