// Stand-in for the Airship (Urban Airship) SDK, whose push service can't be had. Taking off makes
// the shared instance, with its push manager and channel, and creates the notification channel;
// the autopilot and the other ready callbacks then run on the main looper.
package com.urbanairship;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class UAirship {
    public static final String DEFAULT_NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private static final Object lock = new Object();
    private static UAirship sharedAirship;
    private static boolean ready;
    private static Context applicationContext;
    private static final List<OnReadyCallback> pendingCallbacks = new ArrayList<>();

    private final AirshipConfigOptions options;
    private final AirshipChannel channel = new AirshipChannel();
    private final PushManager pushManager = new PushManager(channel);

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private UAirship(AirshipConfigOptions options) {
        this.options = options;
    }

    static void takeOff(Context context, AirshipConfigOptions options, final OnReadyCallback readyCallback) {
        // Null options give empty settings in this stub, unlike Airship, which then loads
        // airshipconfig.properties.
        final UAirship airship = new UAirship(options != null ? options : new AirshipConfigOptions.Builder().build());
        // A second take-off here replaces the shared instance, unlike Airship, which allows
        // take-off only once.
        synchronized (lock) {
            applicationContext = context;
            sharedAirship = airship;
            ready = false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = airship.options.notificationChannel != null
                    ? airship.options.notificationChannel : DEFAULT_NOTIFICATION_CHANNEL;
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (readyCallback != null) readyCallback.onAirshipReady(airship);
            List<OnReadyCallback> callbacks;
            synchronized (lock) {
                if (sharedAirship != airship) return;
                ready = true;
                callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
            }
            for (OnReadyCallback callback : callbacks) callback.onAirshipReady(airship);
        });
    }

    public static UAirship shared() {
        synchronized (lock) {
            if (sharedAirship == null) throw new IllegalStateException("Take off must be called before shared()");
            // The instance is returned even before the ready callbacks run, whereas Airship blocks
            // until take-off finishes.
            return sharedAirship;
        }
    }

    /** Calls back at once when Airship is ready, else once it is. */
    public static void shared(OnReadyCallback callback) {
        UAirship airship;
        synchronized (lock) {
            if (!ready) {
                pendingCallbacks.add(callback);
                return;
            }
            airship = sharedAirship;
        }
        callback.onAirshipReady(airship);
    }

    public static Context getApplicationContext() {
        synchronized (lock) {
            if (applicationContext == null) throw new IllegalStateException("Take off must be called first.");
            return applicationContext;
        }
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }
}
