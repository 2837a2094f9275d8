// Stand-in for Play Core SplitCompat: a plain stand-in that lets the code run (the app's assets
// already hold what a module brings, nothing to attach); reports success.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    public static boolean install(Context context) {
        return true;
    }

    public static boolean installActivity(Context context) {
        return true;
    }
}
