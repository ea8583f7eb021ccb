// Stand-in for Firebase's app object: gives the other Firebase stand-ins the application context
// of the running process.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp getInstance() {
        // Never throws here; Firebase throws IllegalStateException when the default app was not
        // initialized.
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
