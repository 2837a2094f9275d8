/*
 * Delivers Firebase messaging intents to the app's FirebaseNotificationReceiver service and checks
 * the notifications it posts. A message posts one only when it has a notification part and the app
 * has been started; the tap intent opens AppActivity with the message's data.
 */
package com.zenlavex.marbelmuslimkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushNotificationTest extends AppTestBase {

    private static List<Notification> deliver(boolean withNotification) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("k1", "v1").putExtra("k2", "v2");
        // The gcm.notification keys give the message its title and body; without them it is
        // data-only.
        if (withNotification) message.putExtra("gcm.notification.title", "Hi").putExtra("gcm.notification.body", "New lesson");
        // Creates the service and hands it the intent as its first start command, flags 0 and
        // start id 1.
        Robolectric.buildService(AppActivity.FirebaseNotificationReceiver.class, message).create().startCommand(0, 1);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    // The only test of this class: the app is not started before its first delivery.
    @Test
    public void messageWithNotificationPartPostsOneThatOpensTheApp() {
        assertTrue("no app running", deliver(true).isEmpty());
        startApp();
        assertTrue("data only", deliver(false).isEmpty());
        List<Notification> posted = deliver(true);
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New lesson", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Kids Learning Game Notification", n.getChannelId());
        // The posted notification's channel must exist, not just be named.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()));
        assertTrue(n.contentIntent.isActivity());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.zenlavex.marbelmuslimkids.AppActivity", tap.getComponent().getClassName());
        // The message's data extras travel in the tap intent.
        assertEquals("v1", tap.getStringExtra("k1"));
        assertEquals("v2", tap.getStringExtra("k2"));
    }
}
