// Stand-in for the Airship (Urban Airship) SDK, whose push service can't be had: the push settings
// (push and user notifications enabled, quiet time, tags) kept as set, and the notification
// provider that deliverPush hands a push message to, as the service's delivery would.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.urbanairship.UAirship;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.TagEditor;
import com.urbanairship.push.notifications.AirshipNotificationProvider;
import com.urbanairship.push.notifications.NotificationArguments;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushManager {
    private final AirshipChannel channel;
    private final Set<String> tags = new LinkedHashSet<>();
    private volatile boolean pushEnabled = true;
    private volatile boolean userNotificationsEnabled;
    private volatile boolean quietTimeEnabled;
    private volatile Date quietTimeStart;
    private volatile Date quietTimeEnd;
    private volatile AirshipNotificationProvider notificationProvider;

    public PushManager(AirshipChannel channel) {
        this.channel = channel;
    }

    public String getChannelId() {
        return channel.getId();
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean isQuietTimeEnabled() {
        return quietTimeEnabled;
    }

    public void setQuietTimeEnabled(boolean enabled) {
        quietTimeEnabled = enabled;
    }

    /** Start and end, or null while no interval is set. */
    public Date[] getQuietTimeInterval() {
        Date start = quietTimeStart;
        Date end = quietTimeEnd;
        if (start == null || end == null) return null;
        return new Date[]{new Date(start.getTime()), new Date(end.getTime())};
    }

    public void setQuietTimeInterval(Date start, Date end) {
        quietTimeStart = new Date(start.getTime());
        quietTimeEnd = new Date(end.getTime());
    }

    public Set<String> getTags() {
        synchronized (tags) {
            return new LinkedHashSet<>(tags);
        }
    }

    public TagEditor editTags() {
        return new TagEditor(tags);
    }

    public void setNotificationProvider(AirshipNotificationProvider provider) {
        notificationProvider = provider;
    }

    /**
     * Hands a push to the notification provider and posts the notification it makes under the
     * arguments' tag and id. Nothing is shown while push or user notifications are off, or when
     * no provider is set; the notification posted is returned.
     */
    public Notification deliverPush(PushMessage message) {
        AirshipNotificationProvider provider = notificationProvider;
        if (provider == null || !pushEnabled || !userNotificationsEnabled) return null;
        Context context = UAirship.getApplicationContext();
        NotificationArguments arguments = provider.onCreateNotificationArguments(context, message);
        Notification notification = provider.onCreateNotification(context, arguments).getNotification();
        if (notification == null) return null;
        context.getSystemService(NotificationManager.class)
                .notify(arguments.getNotificationTag(), arguments.getNotificationId(), notification);
        provider.onNotificationCreated(context, notification, arguments);
        return notification;
    }
}
