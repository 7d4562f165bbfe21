/*
 * Checks that push tags follow the reader's alert settings. Setting up the Airship content
 * provider lets Airship take off, and once the main looper has run, the push manager holds the
 * platform and app-version tags. Toggling the breaking-news tag off and then on removes and adds
 * its internal name, and the alerts string then includes its getOmnitureName value. Following a
 * topic adds a tag of the form topic_ followed by the topic id.
 */
package com.alravik.android.news.utils;

import android.app.Application;
import android.os.Looper;

import com.alravik.android.news.BuildConfig;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.urbanairship.UAirship;
import com.urbanairship.UrbanAirshipProvider;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push alerts: once Airship has taken off through the app's autopilot, the reader's alert
 * settings and followed topics are the push channel's tags.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsHelperTest {

    /**
     * Runs all work queued on the main looper, so the effects of the calls before it can be seen
     * before the tags are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertSettingsAreChannelTags() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UrbanAirshipProvider.class, "com.alravik.local.library.news.palitem.urbanairship.provider");
        idle();
        PushManager push = UAirship.shared().getPushManager();
        AlertTag breakingNews = AlertTagsManager.getBreakingNewsAlertTag(app);

        assertTrue(push.getTags().contains("android"));
        assertTrue(push.getTags().contains("app_version_" + BuildConfig.VERSION_NAME));

        AlertsHelper.toggleTag(breakingNews, false, app);
        idle();
        assertFalse(push.getTags().contains(breakingNews.getInternalName()));
        AlertsHelper.toggleTag(breakingNews, true, app);
        idle();
        assertTrue(push.getTags().contains(breakingNews.getInternalName()));
        assertTrue(AlertsHelper.getAlertsString(app).contains(breakingNews.getOmnitureName()));

        // The topic id tag-1 gives the tag topic_tag-1.
        AlertsHelper.toggleFollowTopic(new FollowedTopic("tag-1", "Weather", 2), true, app);
        idle();
        assertTrue(push.getTags().contains("topic_tag-1"));
    }
}
