// Stand-in for Firebase Auth (a sign-in service): the signed-in user is a local one whose uid is
// kept in the app's preferences, so it lasts across restarts until signOut().
package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseAuth {
    private static final String UID_KEY = "uid";
    private static FirebaseAuth instance;

    public static FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    private SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase-auth-stand-in", 0);
    }

    public FirebaseUser getCurrentUser() {
        String uid = preferences().getString(UID_KEY, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /** Signs in a new local user; called by the stand-in sign-in screen. */
    public FirebaseUser signInLocalUser() {
        String uid = UUID.randomUUID().toString();
        preferences().edit().putString(UID_KEY, uid).commit();
        return new FirebaseUser(uid);
    }

    public void signOut() {
        preferences().edit().remove(UID_KEY).commit();
    }
}
