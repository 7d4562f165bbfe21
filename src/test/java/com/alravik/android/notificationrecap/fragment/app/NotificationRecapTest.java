/*
 * Checks, under Robolectric, that the recap list fragment first shows "No notifications", then
 * lists a delivered push by its description, and that tapping its row starts Urban Airship's
 * NotificationProxyActivity. Each call to showRecap attaches a new ListFragment to a new activity,
 * so the list is built from the notifications posted at that moment.
 */
package com.alravik.android.notificationrecap.fragment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alravik.testsupport.AppHost;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationProxyActivity;
import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recap list (no screen of the app hosts it, so a bare activity does here): the push alerts
 * still in the status bar, each opening what its notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRecapTest {

    /**
     * The 500 ms of simulated looper time lets work queued by the fragment run before its texts
     * are read.
     */
    private static FragmentActivity showRecap() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ListFragment()).commitNow();
        AppHost.run(500);
        return host;
    }

    @Test
    public void recapListsTheAlertsAndOpensThem() throws Exception {
        // createApp comes first so that the app's onCreate and its content providers are in place
        // before any screen or push is used.
        Application app = AppHost.createApp();
        assertTrue(AppHost.visibleTexts(showRecap()).contains("No notifications"));

        Bundle extras = new Bundle();
        extras.putString(PushMessage.EXTRA_ALERT, "Ferry news");
        extras.putString("id", "10002");
        extras.putString("alertDescription", "Read the story");
        UAirship.shared().getPushManager().deliverPush(new PushMessage(extras));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls for up to 10000 ms of simulated time until the manager holds a notification titled
        // with the alert, because the push is shown only after the looper runs.
        AppHost.runUntil(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "Ferry news".equals(n.extras.getString(Notification.EXTRA_TITLE))), 10000);

        FragmentActivity recap = showRecap();
        assertTrue(AppHost.visibleTexts(recap).contains("Read the story"));
        // Drains the started-activity queue so that the intent read after the tap is the one the
        // tap started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens asked for before the tap
        }
        AppHost.tap(recap.getWindow().getDecorView(), "Ferry news");
        AppHost.run(1000);
        // If nothing was started, this is null and the next line fails with a
        // NullPointerException; only the component's class name is compared.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationProxyActivity.class.getName(), opened.getComponent().getClassName());
    }
}
