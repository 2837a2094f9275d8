// Stand-in for Play Core SplitInstallHelper: a plain stand-in that lets the code run (does nothing).
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallHelper {
    public static void updateAppInfo(Context context) {
    }
}
