/*
 * Checks the app's two Firebase services under Robolectric. A data message must be logged by the
 * messaging service, and a token refresh must log the token and queue a topic subscription. Both
 * tests read their results from ShadowLog through logged, and before each test the default
 * Firebase app is brought up by its init provider.
 */
package com.belteria.online.radio.pro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belteria.online.radio.pro.model.MyFirebaseInstanceIdService;
import com.belteria.online.radio.pro.model.MyFirebaseMessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        // The default Firebase app starts from its provider, as at the app's start on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belteria.online.radio.pro.firebaseinitprovider");
    }

    @Test
    public void receivedMessageIsLogged() {
        // Firebase's receiver hands the message on to the app's messaging service through its binder.
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class), service.get().onBind(bind));
        // Google Play services delivers a message to the app as this broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("google.message_id", "m-42").putExtra("from", "/topics/friendly_engage").putExtra("station", "Радио Волна"));

        // Waits for the data line before asserting the id and notification lines.
        AppTestSupport.waitFor("message", () -> logged("MyFMService").contains("FCM Data Message"));
        assertTrue(logged("MyFMService").contains("FCM Message Id: m-42"));
        // The broadcast carries no notification payload, so the notification part is logged as
        // null.
        assertTrue(logged("MyFMService").contains("FCM Notification Message: null"));
        // Only the station extra ends up in the data map; google.message_id and from are not part
        // of it.
        assertTrue(logged("MyFMService").contains("FCM Data Message: {station=Радио Волна}"));
    }

    @Test
    public void tokenRefreshLogsTheTokenAndSubscribes() {
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertTrue(logged("MyFirebaseIIDService").startsWith("FCM Token: "));
        // Firebase queues the subscription until Google Play services (not on this host) take it.
        AppTestSupport.waitFor("subscription", () -> FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "").contains("S!friendly_engage"));
    }

    /**
     * Joins every message for the tag with newlines, so a contains check matches any one log line.
     */
    private static String logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }
}
