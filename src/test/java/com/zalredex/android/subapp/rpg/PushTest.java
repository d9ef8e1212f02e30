/*
 * Checks push handling as GCM delivers it: a broadcast reaches the app's receiver, which starts
 * GCMIntentService, and the test then runs that service by hand. Registration is checked against a
 * local ServiceServer that the app's service addresses are pointed at, and messages against the
 * notification they post and the screens that notification opens.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.zalredex.android.platform.util.BzPhoneInfoInvestigator;
import com.zalredex.android.stubs.ServiceServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push, as the push server's intents reach the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The push server's intent, delivered to the receiver and handed on to GCMIntentService. */
    private static void pushServerSends(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The package name is added as a category, as GCM broadcasts carry it, so the receiver's
        // filter matches.
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        // Idling runs the receiver, which only starts the service.
        ShadowLooper.idleMainLooper();
        Intent handedOn;
        // Other started services may come first in the queue, so they are skipped until the one
        // for GCMIntentService.
        do {
            handedOn = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, GCMIntentService.class).equals(handedOn.getComponent()));
        // Robolectric does not run started services, so the service is built with the handed-on
        // intent and given one start command.
        Robolectric.buildService(GCMIntentService.class, handedOn).create().startCommand(0, 1);
    }

    @Test
    public void aRegistrationReachesTheService() throws Exception {
        ServiceServer server = new ServiceServer();
        // Proxying sends the app's service calls to this server; finally stops it and clears the
        // proxy so later tests use the normal addresses.
        server.proxyServiceAddresses();
        try {
            RpgFirstActivity first = Screens.first(null);
            pushServerSends(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7"));
            // The registration reaches the server asynchronously, so the test waits until it
            // appears.
            Screens.waitFor(() -> server.registrations().containsKey("reg-7"));
            // The server maps the registration id to the device code, and GCMRegistrar keeps the
            // id.
            assertEquals(new BzPhoneInfoInvestigator(first).getDeviceCode(), server.registrations().get("reg-7"));
            assertEquals("reg-7", GCMRegistrar.getRegistrationId(first));

            // An unregistered answer removes the server's entry and clears the stored id.
            pushServerSends(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "1"));
            Screens.waitFor(() -> server.registrations().isEmpty());
            assertEquals("", GCMRegistrar.getRegistrationId(first));
        } finally {
            server.stop();
            ServiceServer.clearProxy();
        }
    }

    @Test
    public void aMessagesNotificationOpensItsPageAndTheFirstScreenClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        pushServerSends(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "새 던전이 열렸습니다").putExtra("next_url", Screens.BASE + "/news?title=소식"));
        // The message is posted as a notification with tag "game" and id 0.
        Screens.waitFor(() -> notifications.getNotification("game", 0) != null);

        Notification notification = notifications.getNotification("game", 0);
        assertEquals("새 던전이 열렸습니다", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Its content intent opens MainActivity, not the page, so the splash screen comes first.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity splash = Screens.open(open);
        // Two seconds of main-looper time let the splash start the first screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RpgFirstActivity first = Screens.open(shadowOf(splash).getNextStartedActivity());
        // The first screen cancels the notification and forwards the message's next URL to the
        // page it opens.
        assertNull(notifications.getNotification("game", 0));
        assertEquals(Screens.BASE + "/news?title=소식", shadowOf(first).getNextStartedActivity().getStringExtra("next_url"));
    }
}
