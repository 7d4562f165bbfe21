// Stand-in for the Airship (Urban Airship) SDK: the notification a provider made for a push.
package com.urbanairship.push.notifications;

import android.app.Notification;

public class NotificationResult {
    private final Notification notification;

    private NotificationResult(Notification notification) {
        this.notification = notification;
    }

    public static NotificationResult notification(Notification notification) {
        return new NotificationResult(notification);
    }

    /** Nothing is posted for the push. */
    public static NotificationResult cancel() {
        return new NotificationResult(null);
    }

    public Notification getNotification() {
        return notification;
    }
}
