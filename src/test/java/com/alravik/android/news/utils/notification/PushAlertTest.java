/*
 * Delivers push messages through Airship's PushManager, waits for the notification the app posts,
 * then fires its content or action intents and follows the activities they start. push and follow
 * both poll with AppHost.run, because delivery and each screen hop happen in posted work. setUp
 * builds a fresh app with AppHost.createApp for each test. The topic test adds followed topics
 * before each push, since the notification's title and actions depend on them.
 */
package com.alravik.android.news.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.testsupport.AppHost;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push alerts as Airship delivers them to the app's notification provider: the notification that
 * NotificationView posts, and where its tap and actions lead through NotificationReceiver,
 * Airship's proxy and the app's trampolines.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.createApp();
    }

    /**
     * The extras carry the alert text, story id, an alert id made as "alert-" plus the id, the
     * description the notification uses as its text, and optional tags. Notifications posted
     * before delivery are noted, so only a new, titled one counts. Polling runs 40 steps of 250
     * ms, 10 s of app time.
     */
    private Notification push(String alert, String id, String tags) {
        Bundle extras = new Bundle();
        extras.putString(PushMessage.EXTRA_ALERT, alert);
        extras.putString("id", id);
        extras.putString("alertid", "alert-" + id);
        extras.putString("alertDescription", "Read the story");
        extras.putString("tags", tags);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        UAirship.shared().getPushManager().deliverPush(new PushMessage(extras));
        for (int step = 0; step < 40; step++) {
            AppHost.run(250);
            for (Notification posted : shadowOf(manager).getAllNotifications()) {
                if (!before.contains(posted) && posted.extras.getString(Notification.EXTRA_TITLE) != null) {
                    return posted;
                }
            }
        }
        throw new AssertionError("no notification for " + alert);
    }

    /** Fires a notification's intent and launches each screen it leads to, up to the given one. */
    private Activity follow(android.app.PendingIntent tap, Class<?> until) throws Exception {
        // Sending records any started activity in the application's shadow. Each 500 ms step takes
        // the next one and launches it, so intermediate screens run in turn and can start the next
        // hop. There are 20 steps, 10 s in all.
        tap.send();
        for (int step = 0; step < 20; step++) {
            AppHost.run(500);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents that name a component are launched; others are taken off the queue and
            // not followed.
            if (next != null && next.getComponent() != null) {
                Activity screen = AppHost.launch(next);
                if (until.isInstance(screen)) {
                    return screen;
                }
            }
        }
        throw new AssertionError("never reached " + until.getSimpleName());
    }

    @Test
    public void contentAlertOpensTheStory() throws Exception {
        // Null tags make a plain content alert: title from the alert text, body from the
        // description, and Share then Save as actions 0 and 1.
        Notification alert = push("Ferry news", "10002", null);

        assertEquals("Ferry news", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the story", alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Share", alert.actions[0].title.toString());
        assertEquals("Save", alert.actions[1].title.toString());

        // The extra run lets the story load before its text is read. The assertion message lists
        // the visible texts when the check fails.
        Activity story = follow(alert.contentIntent, ActivityStandaloneNews.class);
        AppHost.run(2000);
        assertTrue(AppHost.visibleTexts(story).toString(),
                AppHost.visibleTexts(story).contains("Island town launches its first solar-powered ferry"));
    }

    @Test
    public void saveActionSavesTheStoryAndClearsTheAlert() throws Exception {
        Notification alert = push("Bakery news", "10008", null);

        // Firing Save starts an activity; the test launches that intent, after which the story is
        // saved and its notification is gone.
        alert.actions[1].actionIntent.send();
        AppHost.run(3000);
        Intent save = shadowOf(app).getNextStartedActivity();
        AppHost.launch(save);
        AppHost.run(2000);

        assertTrue(SavedContent.containsKey(10008L));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .noneMatch(n -> "Bakery news".equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void alertsOnFollowedTopicsShareOneNotification() throws Exception {
        // The topic must be followed before the push for the alert to count as a topic alert.
        PreferencesManager.addFollowedTopic(app, "topic-w", "Weather", 2);
        Notification first = push("Storm on the way", "10003", "topic-w");
        // A single topic alert is titled with the topic name, and its body is the alert text.
        assertEquals("My Topics: Weather", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Storm on the way", first.extras.getString(Notification.EXTRA_TEXT));

        PreferencesManager.addFollowedTopic(app, "topic-s", "Gulls", 2);
        // A second followed-topic alert joins the first in one notification titled "Multiple
        // Stories", whose first action is Manage Topics.
        Notification second = push("Gulls win", "10004", "topic-s");
        assertEquals("My Topics: Multiple Stories", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Manage Topics", second.actions[0].title.toString()); // no story to share or save

        // Tapping the grouped notification reaches ActivityNavigation with ALERTS_TARGET set to
        // true.
        Activity home = follow(second.contentIntent, ActivityNavigation.class);
        assertTrue(home.getIntent().getBooleanExtra("ALERTS_TARGET", false));
    }
}
