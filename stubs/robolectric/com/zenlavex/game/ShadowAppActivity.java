/*
 * Stand-in for the game's C++ side of AppActivity's native methods (see Game).
 */
package com.zenlavex.game;

import com.zenlavex.marbelmuslimkids.AppActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Under Robolectric, AppActivity's native methods only record their call in Game.calls.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    @Implementation
    protected static void onMultilanguageDownloading(int downloadedBytes, int totalBytes) {
        Game.record("onMultilanguageDownloading", downloadedBytes, totalBytes);
    }

    @Implementation
    protected static void onMultilanguageDownloaded() {
        Game.record("onMultilanguageDownloaded");
    }

    @Implementation
    protected static void onMultilanguageError(int errorCode) {
        Game.record("onMultilanguageError", errorCode);
    }
}
