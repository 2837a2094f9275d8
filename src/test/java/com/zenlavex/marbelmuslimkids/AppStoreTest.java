/*
 * Drives AppActivity's in-app update and language-pack download paths against the Play Core update
 * and split-install factories, whose version, sessions and failures the tests set directly. Each
 * test starts the app, advances time with idle, idleFor or runFor, then checks dialogs, toasts,
 * intent-sender requests and the calls Game recorded; Game is reset between phases that compare
 * whole call lists.
 */
package com.zenlavex.marbelmuslimkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.zenlavex.game.Game;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppStoreTest extends AppTestBase {
    private static final String DONE = "onMultilanguageDownloaded()";

    /**
     * Advances the main looper's clock by ms and runs what falls due; unlike runFor it does not
     * sleep, so the app's own threads get no real time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SplitInstallManager store(Activity app) {
        return SplitInstallManagerFactory.create(app);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledFromTheDialog() throws Exception {
        AppUpdateManagerFactory.publishVersionCode(521);
        ActivityController<AppActivity> controller = startApp();
        AppActivity app = controller.get();
        // The update check runs off the main looper, so real time must pass, here 5500 ms.
        runFor(5500);
        ShadowActivity.IntentSenderRequest flow = shadowOf(app).getLastIntentSenderRequest();
        assertEquals(100, flow.requestCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Info Update", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        controller.pause().resume(); // the update in progress is resumed
        idle();
        // Resuming launches the update flow again: a new request replaces the first, with the same
        // code 100.
        assertNotSame(flow, shadowOf(app).getLastIntentSenderRequest());
        assertEquals(100, shadowOf(app).getLastIntentSenderRequest().requestCode);
        // The dialog's positive button must end the pending update: afterwards the update manager
        // reports none available.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE,
                AppUpdateManagerFactory.create(app).getAppUpdateInfo().getResult().updateAvailability());
        shadowOf(app).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("dibatalkan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNewerVersionStartsNoUpdate() throws Exception {
        AppActivity app = startApp().get();
        runFor(5500);
        assertNull(shadowOf(app).getLastIntentSenderRequest());
    }

    @Test
    public void unknownLanguagePackFailsAndAKnownOneInstallsOnce() {
        startApp();
        AppActivity.checkInstallFeature("XX");
        idle();
        assertEquals(Arrays.asList("onMultilanguageError(-2)"), Game.calls());
        Game.reset();
        AppActivity.checkInstallFeature("EN");
        idleFor(3000);
        // Progress comes as downloaded and total counts: two 0-of-42 updates, then 42 of 42, then
        // the completion call.
        assertEquals(Arrays.asList("onMultilanguageDownloading(0, 42)", "onMultilanguageDownloading(0, 42)",
                "onMultilanguageDownloading(42, 42)", DONE), Game.calls());
        Game.reset();
        AppActivity.checkInstallFeature("EN");
        // Asked again for a pack already installed, the app reports completion at once, with no
        // looper run.
        assertEquals(Arrays.asList(DONE), Game.calls());
    }

    @Test
    public void activeDownloadIsCancelled() {
        AppActivity app = startApp().get();
        AppActivity.checkInstallFeature("EN");
        idleFor(200);
        // Called 200 ms into the download, while the session is still active, so there is
        // something to cancel.
        AppActivity.checkForActiveDownloads();
        idleFor(3000);
        assertEquals(SplitInstallSessionStatus.CANCELED,
                store(app).getSessionStates().getResult().get(0).status());
        assertFalse(Game.calls().contains(DONE));
    }

    @Test
    public void listenerRetriesOnError9AndIgnoresOtherSessions() {
        AppActivity app = startApp().get();
        AppActivity.checkInstallFeature("EN");
        idle();
        // Error -9 on the first session makes the app start a new install session for the same
        // pack.
        SplitInstallManagerFactory.failSession(1, -9);
        idle();
        idleFor(100); // the new session's PENDING
        assertEquals(Arrays.asList("onMultilanguageDownloading(0, 42)"), Game.calls());
        SplitInstallManagerFactory.failSession(2, -6); // no retry
        // A session the app did not start; its progress must not reach Game.
        store(app).startInstall(SplitInstallRequest.newBuilder().addModule("feature_EN").build());
        idleFor(3000);
        // The list is unchanged since the retry's first update: neither the -6 failure nor the
        // other session produced a call.
        assertEquals(Arrays.asList("onMultilanguageDownloading(0, 42)"), Game.calls());
    }
}
