/*
 * Checks under Robolectric that MyFirebaseMessagingService turns data messages into notifications
 * that open HomeActivity. One test sends the broadcast Play services would send, so the message
 * reaches the service through its receiver. The other calls onMessageReceived and handleIntent
 * directly. Every assertion reads the shadow NotificationManager through posted(), so counts cover
 * all the service posted in the test.
 */
package com.braretro.android.me.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braretro.android.me.TestSupport;
import com.braretro.android.me.activity.HomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.ImageHost;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own service,
     * already created by setupService.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private List<Notification> posted() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** FCM's broadcast, as Google Play services sends it: Robolectric delivers it to the manifest's receiver, which starts the service. */
    private void push(Intent message) throws Exception {
        // The action and the app's package make the broadcast match the app's receiver and no
        // other.
        service.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(service.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Delivery is not immediate, and peek leaves the started intent in place so the next line
        // can take it.
        TestSupport.waitFor(() -> application.peekNextStartedService() != null);
        // Hands the receiver's intent to the service as the system would, with no flags and start
        // id 1.
        service.onStartCommand(application.getNextStartedService(), 0, 1);
    }

    @Test
    public void aMessageWithATitlePostsANotificationThatOpensHomeWithItsLink() throws Exception {
        push(new Intent().putExtra("title", "New episode").putExtra("body", "Episode 3 is out")
                .putExtra("weblink", "https://reader.example/novel/3"));
        TestSupport.waitFor(() -> posted().size() == 1);
        // This message has a body but no title, and the count staying at 1 below shows such a
        // message posts nothing.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("body", "no title").build());

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("New episode", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The intent saved in the content PendingIntent shows which activity a tap opens and with
        // which extras.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://reader.example/novel/3", opens.getStringExtra("weblink"));
    }

    @Test
    public void anImageBecomesTheBigPictureAndIntentExtrasReachOnMessage() throws Exception {
        ImageHost host = TestSupport.hostWithCover();
        // The host is stopped before the assertion, so the picture must already be fetched when
        // onMessageReceived returns.
        try {
            service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Banner")
                    .addData("image", host.url("cover.png")).build());
        } finally {
            host.stop();
        }
        assertNotNull(posted().get(0).extras.get(Notification.EXTRA_PICTURE));

        // An empty weblink is passed on as it is rather than dropped, as the last assertion shows.
        service.handleIntent(new Intent().putExtra("title", "From intent").putExtra("weblink", ""));
        assertEquals(2, posted().size());
        // Found by title, not index, so the test does not rely on the order the manager lists them
        // in.
        Notification fromIntent = posted().stream()
                .filter(n -> "From intent".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("", shadowOf(fromIntent.contentIntent).getSavedIntent().getStringExtra("weblink"));
    }
}
