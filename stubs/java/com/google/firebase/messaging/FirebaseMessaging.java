// Stand-in for Firebase Cloud Messaging (a push server): getToken() answers this installation's
// token, made once and kept in the app's preferences; a new token from the push server replaces it.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase-messaging-stand-in", 0);
    }

    static void storeToken(String token) {
        preferences().edit().putString("token", token).commit();
    }

    public Task<String> getToken() {
        String token = preferences().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            storeToken(token);
        }
        return Tasks.forResult(token);
    }
}
