// Stand-in for a push message, read from the extras it is delivered with: "notification.title"
// and "notification.body" make its notification part, every other extra is its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION = "notification.";
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            // Every extra except the notification.* ones becomes data here, while the Firebase SDK
            // keeps keys that start with google. or gcm. out of getData().
            if (!key.startsWith(NOTIFICATION)) data.put(key, extras.getString(key));
        }
        notification = extras.containsKey(NOTIFICATION + "title") || extras.containsKey(NOTIFICATION + "body")
                ? new Notification(extras.getString(NOTIFICATION + "title"), extras.getString(NOTIFICATION + "body")) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
