// Stand-in for the Airship (Urban Airship) SDK: turns a push into a notification; the app
// overrides all three steps. By default: on the configured channel, under the push's tag, showing its alert.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

public class AirshipNotificationProvider {
    private final String defaultChannel;

    public AirshipNotificationProvider(Context context, AirshipConfigOptions options) {
        defaultChannel = options.notificationChannel != null ? options.notificationChannel : UAirship.DEFAULT_NOTIFICATION_CHANNEL;
    }

    public NotificationArguments onCreateNotificationArguments(Context context, PushMessage message) {
        return NotificationArguments.newBuilder(message)
                .setNotificationChannelId(defaultChannel)
                .setNotificationId(message.getNotificationTag(), 0)
                .build();
    }

    public NotificationResult onCreateNotification(Context context, NotificationArguments arguments) {
        Notification notification = new NotificationCompat.Builder(context, arguments.getNotificationChannelId())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentText(arguments.getMessage().getAlert())
                .build();
        return NotificationResult.notification(notification);
    }

    public void onNotificationCreated(Context context, Notification notification, NotificationArguments arguments) {
    }
}
