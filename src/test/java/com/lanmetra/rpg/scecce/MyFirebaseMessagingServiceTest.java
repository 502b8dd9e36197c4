/*
 * Runs MyFirebaseMessagingService on deliveries that go through Firebase's own broadcast
 * processing, and reads the outcome from logs under the Adjust tag and the service's tag. setUp
 * seeds a cached registration token in Firebase's preferences and initializes the default
 * FirebaseApp through its content provider. That way, creating the service finds a token without
 * Play services. The service works on background threads, so each test polls the logs with
 * TestHost.waitFor before it asserts.
 */
package com.lanmetra.rpg.scecce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Google Play services' part is played here: the token it registered earlier, and its deliveries. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String TAG = "MyFirebaseMessagingService";
    /** Registered tokens are long; Firebase takes one of 22 characters or fewer for an installation id. */
    private static final String CACHED_TOKEN = "cached:APA91bPlaceholderTokenRegisteredEarlier";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The token record carries the app's current versionCode, so it is written as belonging to
        // this build.
        String appVersion = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // commit, unlike apply, writes the record synchronously, before Firebase is initialized
        // below.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject()
                        .put("token", CACHED_TOKEN).put("appVersion", appVersion)
                        .put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        // Initializing through the provider reads the Firebase settings from the app's resources,
        // as happens on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    @After
    public void tearDown() {
        // Drops the FirebaseApp instances so the next setUp can initialize the default app again.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void onCreateHandsTheCachedTokenToAdjust() throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
        TestHost.waitFor(() -> logged("Adjust", "Push token set: "));
        // The wait above returns on any token, so this line checks that it was the cached one.
        assertTrue(logged("Adjust", "Push token set: " + CACHED_TOKEN));
    }

    @Test
    public void newTokenReachesAdjust() throws Exception {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token"));
        // onCreate hands the cached token over too, in its own time.
        TestHost.waitFor(() -> logged("Adjust", "Push token set: new-token"));
        assertTrue(logged("Adjust", "Push token set: new-token"));
    }

    @Test
    public void dataReachesTheAppButAdjustUninstallDetectionDoesNot() throws Exception {
        deliver(message("m1").putExtra("adjust_purpose", "uninstall detection"));
        deliver(message("m2").putExtra("level", "7"));
        // Waits for both log lines, one from each delivery, before checking them.
        TestHost.waitFor(() -> logged(TAG, "处理应用数据载荷") && logged(TAG, "检测到Adjust卸载监测数据载荷"));
        assertTrue(logged(TAG, "检测到Adjust卸载监测数据载荷"));
        assertTrue(logged(TAG, "处理应用数据载荷: {level=7}"));
        // Exactly one data-payload line was logged, the one for m2, so the uninstall-detection
        // message never reached the app's data handling.
        assertEquals(1, ShadowLog.getLogsForTag(TAG).stream().filter(l -> l.msg.startsWith("处理应用数据载荷")).count());
    }

    @Test
    public void notificationReachesTheApp() throws Exception {
        // Setting gcm.n.e to 1 marks the message as a notification, and the service logs its title
        // and body joined by " - ".
        deliver(message("m3").putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Gift").putExtra("gcm.n.body", "Come back"));
        TestHost.waitFor(() -> logged(TAG, "处理应用通知"));
        assertTrue(logged(TAG, "处理应用通知: Gift - Come back"));
    }

    /**
     * Each caller passes its own message id, which keeps the deliveries distinct from one another.
     */
    private static Intent message(String id) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012")
                .putExtra("google.message_id", id);
    }

    /** Hands the intent to Firebase as Play services does, then starts the service with what it queued. */
    private void deliver(Intent intent) throws Exception {
        // The processor queues the message and starts the messaging service with an intent, which
        // is captured below.
        new FcmBroadcastProcessor(app).process(intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Calling create and then startCommand replays the service's lifecycle with the queued
        // intent, and that is what makes the service handle the message.
        Robolectric.buildService(MyFirebaseMessagingService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * Matches by prefix, so a wait can confirm that some line arrived before an assertion checks
     * its full text.
     */
    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }
}
