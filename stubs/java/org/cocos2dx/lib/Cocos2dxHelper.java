/*
 * Stand-in for the Cocos2d-x engine's helper: the engine keeps the AssetManager it reads files from.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetManager;

public class Cocos2dxHelper {

    private static AssetManager assetManager;

    public static void refreshAssetManager(Context context) {
        assetManager = context.getAssets();
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }
}
