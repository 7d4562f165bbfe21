// Stand-in for the Airship (Urban Airship) SDK: how a push's notification is to be posted (channel, tag and id).
package com.urbanairship.push.notifications;

import com.urbanairship.push.PushMessage;

/**
 * How a push's notification is posted: the Builder keeps the message, sets the channel, and sets
 * tag and id together; build() copies them unchecked, so unset ones stay null or 0.
 */
public class NotificationArguments {
    private final PushMessage message;
    private final String channelId;
    private final String tag;
    private final int id;

    private NotificationArguments(Builder builder) {
        message = builder.message;
        channelId = builder.channelId;
        tag = builder.tag;
        id = builder.id;
    }

    public static Builder newBuilder(PushMessage message) {
        return new Builder(message);
    }

    public PushMessage getMessage() {
        return message;
    }

    public String getNotificationChannelId() {
        return channelId;
    }

    public String getNotificationTag() {
        return tag;
    }

    public int getNotificationId() {
        return id;
    }

    public static class Builder {
        private final PushMessage message;
        private String channelId;
        private String tag;
        private int id;

        private Builder(PushMessage message) {
            this.message = message;
        }

        public Builder setNotificationChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setNotificationId(String tag, int id) {
            this.tag = tag;
            this.id = id;
            return this;
        }

        public NotificationArguments build() {
            return new NotificationArguments(this);
        }
    }
}
