/*
 * Feeds intents carrying Firebase messaging actions to FCMNotificationService through a
 * Robolectric service controller and checks what results. A new token is stored under "FCM.token"
 * and uploaded to the test server and the Firestore "devices" collection only when a user is
 * signed in and the token is new, and a token whose upload failed is not stored, so it is sent
 * again. A message raises a notification on the "treecheck_news" channel whose tap opens
 * MainActivity with the article id, and the last test follows that tap through the map and the
 * feed to the news detail. The server field comes from AppTest.
 */
package cz.privotec.treecheck.classes.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Activities.Activities;
import cz.privotec.treecheck.ApiManager.Objects.Activities.News;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.activities.ActivitiesActivity;
import cz.privotec.treecheck.activities.activities.ActivityNewsDetail;
import cz.privotec.treecheck.activities.begin.MainActivity;
import cz.privotec.treecheck.activities.map.MapActivity;
import cz.privotec.treecheck.activities.map.MapTutorialManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.ApiServer;

public class FCMNotificationServiceTest extends AppTest {

    /** Delivers to the app's declared service what the push server sends, as on a device. */
    private static void deliver(Intent intent) {
        // create() then startCommand(0, 1) hands the intent to the service as a delivered push
        // would; idling lets the work it posts finish.
        Robolectric.buildService(FCMNotificationService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private static void newToken(String token) {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
    }

    private static List<DocumentSnapshot> devices(FirebaseUser user) {
        // Each device record is a document keyed by the user's uid field; getResult is read
        // directly after get().
        return FirebaseFirestore.getInstance().collection("devices").whereEqualTo("uid", user.getUid()).get().getResult().getDocuments();
    }

    @Test
    public void newTokenIsStoredAndSentOnlyWhenSignedInAndChanged() {
        // The key that identifies this device in the server's token store.
        String device = TCApplication.mInstance.getUniqueUserKey();
        newToken("token-signed-out");
        // Signed out, nothing is stored, so the preference reads back as its "" default.
        assertEquals("", TCApplication.mInstance.getSharedPreferences().getString("FCM.token", ""));

        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser();
        newToken("token-1");
        // The upload runs asynchronously, so the wait ends only when the server holds this token
        // for this user and device.
        idleUntil(() -> "token-1".equals(server.store.token(user.getUid(), device)));
        assertEquals("token-1", TCApplication.mInstance.getSharedPreferences().getString("FCM.token", ""));
        assertEquals(1, devices(user).size());
        assertEquals("token-1", devices(user).get(0).getData().get("registration_token"));

        newToken("token-2");
        idleUntil(() -> "token-2".equals(server.store.token(user.getUid(), device)));
        // Still one record: the new token replaces the old one in place rather than adding a
        // second document.
        assertEquals(1, devices(user).size());
        assertEquals("token-2", devices(user).get(0).getData().get("registration_token"));

        // the same token again sends nothing: the device record keeps its time
        Object updated = devices(user).get(0).getData().get("updated");
        newToken("token-2");
        assertEquals(updated, devices(user).get(0).getData().get("updated"));
    }

    @Test
    public void tokenThatFailedToUploadIsSentAgain() throws Exception {
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser();
        // The port is kept so the server can come back at the same address.
        int port = server.port();
        server.stop();
        try {
            newToken("token-offline");
            // With the server down the upload fails and the token is not kept, leaving the
            // preference empty.
            idleUntil(() -> TCApplication.mInstance.getSharedPreferences().getString("FCM.token", "").isEmpty());
        } finally {
            // Restarted in finally, so later steps and tests have a server even if the wait above
            // fails.
            server = ApiServer.start(port);
        }
        // The same token is sent again; the empty preference means it does not count as already
        // sent.
        newToken("token-offline");
        idleUntil(() -> "token-offline".equals(server.store.token(user.getUid(), TCApplication.mInstance.getUniqueUserKey())));
    }

    @Test
    public void messageShowsNotificationThatOpensItsNews() {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("notification.title", "New trees")
                .putExtra("notification.body", "Come and see")
                .putExtra("article_id", "2"));
        NotificationManager manager = (NotificationManager) TCApplication.mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("treecheck_news", notification.getChannelId());
        assertEquals("New trees", shadowOf(notification).getContentTitle().toString());
        assertEquals("Come and see", shadowOf(notification).getContentText().toString());
        // The saved intent is the one the notification's PendingIntent will start when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("article_id"));

        // a title in the data wins over the notification's
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("title", "From data").putExtra("notification.body", "b"));
        assertEquals("From data", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void tappedNotificationGoesOnThroughTheMapAndFeedToItsNews() {
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser();
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", user.getUid());
        profile.put("username", "Eva");
        // A profile for the signed-in user is stored before the screens that open after the tap
        // look it up.
        FirebaseFirestore.getInstance().collection("users").add(profile);
        MapTutorialManager.setFirstEnterToActivity(MapActivity.class.getSimpleName());
        // Location is granted so the map opens without a permission prompt.
        shadowOf(TCApplication.mInstance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("notification.title", "News").putExtra("article_id", "2"));
        NotificationManager manager = (NotificationManager) TCApplication.mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The launcher gets the tapped notification's intent, so article_id is passed along from
        // here.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        MapActivity map = startedFrom(launcher, MapActivity.class);
        // The map opens the feed asynchronously, so the test waits for a pending start-for-result.
        idleUntil(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
        ActivitiesActivity feed = startedFrom(map, ActivitiesActivity.class);
        // One hundred milliseconds of main-looper time let the feed start the news detail.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent news = shadowOf(feed).getNextStartedActivity();
        assertEquals(ActivityNewsDetail.class.getName(), news.getComponent().getClassName());
        ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, news).setup().get();
        Answer<Activities> activities = new Answer<>();
        ApiManager.getInstance().getNewsAndVisits(true, activities);
        News sent = null;
        // The news with id 2, the article_id sent, is fetched from the API to compare its title
        // with what the detail screen shows.
        for (News item : activities.body().getNews(true, false)) {
            if (item.id == 2) {
                sent = item;
            }
        }
        assertEquals(sent.getTitle(), ((TextView) detail.findViewById(R.id.app_toolbar_title)).getText().toString());
    }
}
