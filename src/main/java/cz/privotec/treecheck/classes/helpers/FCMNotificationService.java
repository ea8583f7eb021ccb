/*
 * Registers this device's Firebase Cloud Messaging token with the app's backends and turns
 * incoming push messages into system notifications. Tokens come either from the platform through
 * onNewToken or on demand through tokenRequest, and both feed saveRegistrationToken. That method
 * needs a signed-in Firebase user and caches the last token in shared preferences under FCM.token.
 * It then sends the token to the Firestore device records and to the REST API in parallel.
 * Received messages go through sendNotification, which merges the notification and data payloads
 * and posts one notification that opens MainActivity.
 */
package cz.privotec.treecheck.classes.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.CloudFirestoreManager;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.begin.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FCMNotificationService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String refreshedToken) {
        Log.e("TAG-onNewToken", "Refreshed token: " + refreshedToken);
        saveRegistrationToken(refreshedToken);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        sendNotification(getApplicationContext(), message.getNotification(), message.getData());
    }

    /**
     * Returns at once, and the token arrives later in the listener; a failed fetch is only logged
     * and nothing is saved.
     */
    public static void tokenRequest() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.d("TAG", "Fetching FCM registration token failed" + task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        saveRegistrationToken(token);
                    }
                });
    }

    /**
     * Static so that both the service callback and tokenRequest can use it without a service
     * instance. It reads preferences and the user key through TCApplication.mInstance, which must
     * already be set.
     */
    private static void saveRegistrationToken(final String token) {
        SharedPreferences sharedPreferences = TCApplication.mInstance.getSharedPreferences();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // The token is recorded locally before any upload, so a second call for the same token
        // sends nothing; a failed upload forgets it again, so that a later call retries.
        if (currentUser != null && token != null && !token.equals(sharedPreferences.getString("FCM.token", ""))) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("FCM.token", token);
            // commit writes synchronously, so the cached value is in place before the asynchronous
            // uploads start and their error handlers can remove it.
            editor.commit();

            final String uniqueUserKey = TCApplication.mInstance.getUniqueUserKey();
            // An empty user key skips only the Firestore step; the REST upload below still runs.
            if (!uniqueUserKey.equals("")) {
                // get device details
                CloudFirestoreManager.getInstance().getDeviceInfo(currentUser, uniqueUserKey, new CloudFirestoreManager.CloudFirestoreArrayCallback<ArrayList<Map<String, Object>>>() {
                    @Override
                    public void onResponse(ArrayList<Map<String, Object>> response, ArrayList<String> ids) {
                        // Every device record found for this user and key gets the new token. Each
                        // update has its own error handler, so one failed update clears the cache
                        // even if the others succeed.
                        if (ids.size() > 0) {
                            // if we found some device details we want to update it
                            for (String id: ids) {
                                CloudFirestoreManager.getInstance().updateDeviceInfo(token, id, currentUser, uniqueUserKey, new CloudFirestoreManager.CloudFirestoreCallback<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean response, Object object) { }

                                    @Override
                                    public void onError() {
                                        sharedPreferences.edit().remove("FCM.token").apply();
                                    }
                                });
                            }
                        }
                        else {
                            // there are no device details for this user (probably a new device) so add a new record
                            CloudFirestoreManager.getInstance().addDeviceInfo(token, currentUser, uniqueUserKey, new CloudFirestoreManager.CloudFirestoreCallback<Boolean>() {
                                @Override
                                public void onResponse(Boolean response, Object object) { }

                                @Override
                                public void onError() {
                                    sharedPreferences.edit().remove("FCM.token").apply();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed lookup clears the cache, so the next call with this token
                        // repeats the whole sequence, including the REST upload.
                        sharedPreferences.edit().remove("FCM.token").apply();
                    }
                });

            }

            // Runs whether or not the Firestore step ran, and without waiting for its outcome.
            ApiManager.getInstance().updateRegistrationToken(token, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Retrofit delivers HTTP error statuses here rather than to onFailure. Only
                    // transport or conversion failures clear the cached token.
                    if(response.body() != null){
                        Log.e("token", response.body());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("token", String.valueOf(t.getLocalizedMessage()));
                    sharedPreferences.edit().remove("FCM.token").apply();
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * The title starts from the notification payload and is replaced by a data entry named title
     * if one exists. The body comes only from the notification payload, so a data-only message has
     * a null body. An article_id data entry is passed to MainActivity as an extra of the same
     * name.
     */
    private void sendNotification(Context context, RemoteMessage.Notification notification, Map<String, String> data) {
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        String articleId = null;

        if (data != null) {
            for (Map.Entry<String, String> entry: data.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (key.equals("title")) {
                    title = val;
                }
                else if (key.equals("article_id")) {
                    articleId = val;
                }
            }
        }

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already on top, it receives this intent instead of a second copy
        // being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (articleId != null) {
            intent.putExtra("article_id", articleId);
        }
        String channelId = LocaleHelper.getString(R.string.fcm_notification_channel_id);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are overwritten by the latest message. Tapping an older
        // notification therefore opens with the newest article_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists changes nothing, so this can run on every
            // message. The id is read through LocaleHelper in the app's chosen language.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "notification",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the one still shown instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
