/*
 * Stand-in for the Cocos2d-x engine's helper. The engine would take the app's AssetManager again to
 * read new files; with no engine here, there is nothing to refresh.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    public static void refreshAssetManager(Context context) {}
}
