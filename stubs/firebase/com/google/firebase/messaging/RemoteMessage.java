// Stand-in for the Firebase Cloud Messaging client's RemoteMessage: the message intent's extras
// split into the data payload and the notification payload ("gcm.notification.*").
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits the intent extras so that keys under "gcm.notification." go only to the notification,
 * which is built only when a title or body is present and is null otherwise.
 */
public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<String, String>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            if (!key.startsWith(NOTIFICATION_PREFIX))
                data.put(key, extras.getString(key));
        }
        if (extras.containsKey(NOTIFICATION_PREFIX + "title") || extras.containsKey(NOTIFICATION_PREFIX + "body"))
            notification = new Notification(extras.getString(NOTIFICATION_PREFIX + "title"),
                    extras.getString(NOTIFICATION_PREFIX + "body"));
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
