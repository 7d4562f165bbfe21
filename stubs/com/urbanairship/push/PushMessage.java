// Stand-in for the Airship (Urban Airship) SDK: a push as delivered, a bundle of string extras.
package com.urbanairship.push;

import android.os.Bundle;

/**
 * A push kept as a copy of its bundle of string extras, which getters read; getExtra falls back to
 * the default given.
 */
public class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_NOTIFICATION_TAG = "com.urbanairship.notification_tag";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = new Bundle(pushBundle);
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getExtra(String key, String defaultValue) {
        String value = pushBundle.getString(key);
        return value != null ? value : defaultValue;
    }

    public String getNotificationTag() {
        return pushBundle.getString(EXTRA_NOTIFICATION_TAG);
    }

    public Bundle getPushBundle() {
        return new Bundle(pushBundle);
    }
}
