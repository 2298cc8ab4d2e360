/*
 * Feeds push messages, a token refresh and a notification-open event straight into the app's
 * messaging entry points. Each test then checks the notification, cached flag, server record or
 * started activity that results. push builds a RemoteMessage from key/value pairs, calls the
 * service's onMessageReceived directly and reads the notification posted with id 0. Flags the app
 * leaves in its cache (showCongratulations, showLaunchFyber, REFRESHTOKEN) are read back to show
 * that a later pause and resume consumes them once, not repeatedly.
 */
package proxima.easymoney.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import proxima.easymoney.stubs.AdNetworkOfferwall;
import proxima.easymoney.stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {

    Application app;
    Backend server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        app = RuntimeEnvironment.getApplication();
        // Firebase keeps its instances in static state, so they are cleared to stop one test's
        // initialization from carrying into the next.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
    }

    /** Delivers a message as Firebase does and returns the notification shown, if any. */
    private Notification push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@gcm");
        // data holds alternating keys and values, so it is read two items at a time.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // setupService creates the service and runs onCreate; calling onMessageReceived directly
        // skips Firebase's own delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing was posted under id 0, which the last assertion of the URL test
        // relies on.
        return shadowOf(manager).getNotification(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void creditPushShowsTheAmountThenCongratulatesOnce() {
        // A serverpush body that carries a credit amount is shown as "+25 Credits" and leaves the
        // congratulation flag set for MainActivity.
        Notification shown = push("serverpush", "1", "title", "Money App", "body", "Money App: +25 credits");
        assertEquals("+25 Credits", text(shown));
        assertTrue(Cache.getStoredBoolean(app, "showCongratulations"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Congratulations! You have received +25 Credits", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cleared so that the check after resuming only sees a dialog shown by that resume.
        ShadowAlertDialog.reset();
        main.pause().resume();
        // The flag was consumed by the first start, so a pause and resume must not show the dialog
        // again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Lets the requests MainActivity sent at start-up come back before the test ends.
        settle();
    }

    @Test
    public void pushBodiesOpenUrlsShowAsWrittenOrNotAtAll() {
        // The URL sits between two URLOPENER markers; only the text after the second marker is
        // shown, and tapping the notification opens the URL.
        Notification url = push("serverpush", "1", "title", "t", "body", "URLOPENERhttps://news.example/bonusURLOPENERDouble credits today");
        assertEquals("Double credits today", text(url));
        assertEquals("https://news.example/bonus", shadowOf(url.contentIntent).getSavedIntent().getDataString());

        Notification plain = push("serverpush", "1", "title", "t", "body", "New offers are waiting");
        assertEquals("New offers are waiting", text(plain));
        // A body without markers is shown as written and opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(Cache.getStoredBoolean(app, "showCongratulations"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears id 0, so the next lookup reflects only the next push.
        manager.cancelAll();
        // Without the serverpush key, no notification is posted at all, even for a credit body.
        assertNull(push("title", "t", "body", "Money App: +25 credits"));
    }

    @Test
    public void refreshedTokenIsSentToTheServerOnce() {
        // MainActivity must run and hold a customer id first, since the server stores the token
        // against that id.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !Cache.getStoredString(app, Dictionary.CUSTOMER_ID).equals(""));
        String id = Cache.getStoredString(app, Dictionary.CUSTOMER_ID);

        // What Firebase's server would have issued, in the SDK's own store.
        FirebaseApp.initializeApp(app);
        // commit writes synchronously, so the entry is in place before onTokenRefresh reads it.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|000000000000|*", "{\"token\":\"fcm-token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // onTokenRefresh only stores the token in the cache; nothing has been sent yet.
        assertEquals("fcm-token-1", Cache.getStoredString(app, "FIREBASETOKEN"));

        main.pause().resume();
        // Resuming sends the token, and clearing REFRESHTOKEN marks the send as done; the backend
        // stub is then asked what token it holds for the id.
        waitFor(() -> !Cache.getStoredBoolean(app, "REFRESHTOKEN"));
        assertEquals("fcm-token-1", server.firebaseToken(id));
    }

    @Test
    public void openedOneSignalNotificationOpensTheFyberOfferwallOnce() throws Exception {
        // The handler the app registered is read from OneSignal's private static field, so that an
        // open event can be delivered without a real notification.
        Field registered = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        registered.setAccessible(true);
        OneSignal.OSNotificationOpenedHandler handler = (OneSignal.OSNotificationOpenedHandler) registered.get(null);
        // An empty notification with an Opened action stands for the user tapping the
        // notification.
        handler.notificationOpened(new OSNotificationOpenedResult(new OSNotification() {
        }, new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));

        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The flags must match exactly: MainActivity is started with a new task and clears the old
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());

        // The recorded intent is fed back into a new MainActivity, which is expected to start the
        // offerwall and clear the launch flag.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
        Intent wall = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("Fyber", wall.getStringExtra(AdNetworkOfferwall.NETWORK));
        assertFalse(Cache.getStoredBoolean(app, "showLaunchFyber"));
        main.pause().resume();
        // With the flag cleared, a second resume starts nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        settle();
    }
}
