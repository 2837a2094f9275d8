package com.zenlavex.marbelmuslimkids;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.IAP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric, its host here (kept out of the default test run):
 * mvn test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false
 * It does the device's part only (and switches on the game's debug logs): the Play Store installed,
 * the launcher intent started, the main looper and the app's timers let run for about 6 s; then it
 * prints the log and the view tree.
 */
public class AppLaunch extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The game switches these debug logs on through JNI in a debug build.
        AdMobWrapper.activateDebugLog(true);
        IAP.enableDebugLog();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new LifecyclePrinter());
        AppActivity activity = startApp().get();
        runFor(6000);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("LOG " + "??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg
                    + (item.throwable != null ? " " + item.throwable : ""));
        }
        System.out.println("View tree of " + activity.getLocalClassName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** Prints each activity's lifecycle steps as they happen. */
    private static class LifecyclePrinter implements Application.ActivityLifecycleCallbacks {
        private static void say(Activity activity, String step) {
            System.out.println("LIFECYCLE " + activity.getLocalClassName() + " " + step);
        }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { say(activity, "created"); }
        @Override public void onActivityStarted(Activity activity) { say(activity, "started"); }
        @Override public void onActivityResumed(Activity activity) { say(activity, "resumed"); }
        @Override public void onActivityPaused(Activity activity) { say(activity, "paused"); }
        @Override public void onActivityStopped(Activity activity) { say(activity, "stopped"); }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) { say(activity, "destroyed"); }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
