/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity: no native engine is loaded; onCreate puts the
 * engine's GL view into the content, focusable also in touch mode, as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setFocusable(true);
        glSurfaceView.setFocusableInTouchMode(true);
        setContentView(glSurfaceView);
    }
}
