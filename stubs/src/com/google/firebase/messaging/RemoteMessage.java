// Stand-in for the Firebase class of the same name (the push service is not available here): a
// push message with its data map and, when it has one, its notification title and body.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** title and body both null: a message without a notification payload. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? new HashMap<String, String>() : data;
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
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
