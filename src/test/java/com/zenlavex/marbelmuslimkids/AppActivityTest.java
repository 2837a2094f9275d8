/*
 * Robolectric tests of AppActivity together with the engine's GL view. They cover focus on resume
 * sending the back key to the engine, onBackPressed finishing the activity, and the
 * OnBackInvokedCallback queueing a back key-up until destroy. They also cover multi-touch
 * switching through the UI thread, and an instance that is not the task root skipping both set-up
 * and tear-down.
 */
package com.zenlavex.marbelmuslimkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.window.OnBackInvokedCallback;

import com.android.billingclient.api.BillingClient;
import com.zenlavex.library.IAP;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The back key, multi-touch and lifecycle handling of AppActivity, with the engine's GL view. */
public class AppActivityTest extends AppTestBase {

    /** Waits until the engine has run the events queued so far. */
    private static void waitForEngine(Cocos2dxGLSurfaceView glView) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The engine runs queued events in order, so the latch counts down only after every event
        // queued before it has run. The wait is bounded at 5 s.
        glView.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void onResumeFocusesTheGlViewSoTheBackKeyGoesToTheEngine() {
        ActivityController<AppActivity> controller = startApp();
        AppActivity activity = controller.get();
        Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
        View other = new View(activity);
        other.setFocusable(true);
        activity.addContentView(other, new ViewGroup.LayoutParams(10, 10));
        // Focus is moved to another view first, so the test shows that pause and resume move it
        // back to the GL view.
        other.requestFocus();
        controller.pause().resume();
        assertTrue(glView.isFocused());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // 4 is KEYCODE_BACK. The engine receives both edges of the key and the activity keeps
        // running.
        assertEquals(Arrays.asList("down:4", "up:4"), glView.keysReceived);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onBackPressedFallsThroughToTheActivityWhenTheAdLayerDoesNotTakeIt() {
        AppActivity activity = startApp().get();
        // Called directly rather than through a key event, the back press reaches the activity and
        // finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCallbackQueuesBackKeyUpOnTheGlViewUntilDestroyed() throws Exception {
        // This switch makes Robolectric run the back dispatcher, so the activity's callback gets
        // registered.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        ActivityController<AppActivity> controller = startApp();
        OnBackInvokedCallback callback = controller.get().getWindow().getDecorView().getViewRootImpl()
                .getOnBackInvokedDispatcher().getTopCallback();
        Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();

        callback.onBackInvoked();
        waitForEngine(glView);
        // Only a key-up is queued, with no key-down before it.
        assertEquals(Arrays.asList("up:4"), glView.keysReceived);
        assertFalse(controller.get().isFinishing());

        controller.pause().stop().destroy();
        // Any of the three conditions shows the callback is no longer the one that receives back
        // events after destroy.
        assertTrue(controller.get().getOnBackInvokedDispatcher() == null
                || controller.get().getWindow().getDecorView().getViewRootImpl() == null
                || controller.get().getWindow().getDecorView().getViewRootImpl()
                        .getOnBackInvokedDispatcher().getTopCallback() != callback);
    }

    @Test
    public void setMultipleTouchSwitchesTheGlViewOnTheUiThread() {
        startApp();
        Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
        AppActivity.setMultipleTouch(false);
        // setMultipleTouch posts its change to the UI thread, so the looper is idled before the
        // flag is read.
        idle();
        assertFalse(glView.isMultipleTouchEnabled());
        AppActivity.setMultipleTouch(true);
        idle();
        assertTrue(glView.isMultipleTouchEnabled());
    }

    @Test
    public void anInstanceThatIsNotTheTaskRootSkipsTheSetUpAndTheTearDown() throws Exception {
        AppActivity first = startApp().get();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // Marking it as not the task root makes it look like a second copy started on top of the
        // running app.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        idle();
        assertNotSame(first, second.get());
        // The static activity still points at the first instance, so the second one did not set
        // up.
        assertSame(first, AppActivity.activity);
        // Its end leaves the root's billing connection open.
        second.pause().stop().destroy();
        Field billingClient = IAP.class.getDeclaredField("billingClient");
        billingClient.setAccessible(true);
        // A ready billing client shows that the second instance's destroy did not end the
        // connection.
        assertTrue(((BillingClient) billingClient.get(null)).isReady());
    }
}
