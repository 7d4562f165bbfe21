/*
 * Drives SessionTracker with explicit foreground and background timestamps, then reads the Realm
 * store through RealmDb to check session boundaries, content counted per session and the
 * once-per-session prompt flag. Each test starts from a deleted Realm with tracking set up again,
 * so every count begins at zero. The tests show that a 19-minute absence keeps the session open,
 * while a 31-minute or 39-minute absence starts a new one.
 */
package com.alravik.android.news.tracking;

import android.app.Application;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.tracking.models.Session;
import com.alravik.android.news.usertracking.RealmDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sessions and page views as RealmDb keeps them: a session lasts until the app has been away
 * longer than the timeout, page views belong to the session they happen in, and only read
 * content counts as viewed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTrackerTest {

    /**
     * Milliseconds in one minute. Every gap between a background call and the next foreground call
     * is written in these units.
     */
    private static final long MINUTE = 60 * 1000L;
    private SessionTracker tracker;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        tracker = SessionTracker.initialize(app);
        // The Realm is deleted after the tracker is initialized and before tracking is set up
        // again, so each test sees an empty store no matter what earlier tests wrote.
        Realm.deleteRealm(RealmDb.getRealmConfig());
        RealmDb.initTracking(app);
    }

    /**
     * Counts Session rows directly in Realm, separately from the counter entry that sessionCounter
     * reads. Its own instance is closed by try-with-resources.
     */
    private static long sessions() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(Session.class).count();
        }
    }

    /**
     * Reads the counter of the SESSIONS_COUNT tracking entry. The test compares it with the row
     * count, so both records have to agree.
     */
    private static int sessionCounter() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return RealmDb.getTrackingEntryByKey(realm, RealmDb.RealmKeys.SESSIONS_COUNT).getCounter();
        }
    }

    @Test
    public void sessionEndsOnlyAfterTheTimeout() {
        long start = System.currentTimeMillis();
        tracker.onForeground(start);
        tracker.onBackground(start + MINUTE);
        // Background at minute 1 and foreground at minute 20 make a 19-minute absence, which must
        // not start a second session.
        tracker.onForeground(start + 20 * MINUTE);
        assertEquals(1, sessions());

        tracker.onBackground(start + 21 * MINUTE);
        // Background at minute 21 and foreground at minute 52 make a 31-minute absence, which must
        // start the second session and raise the counter to 2.
        tracker.onForeground(start + 52 * MINUTE);
        assertEquals(2, sessions());
        assertEquals(2, sessionCounter());
    }

    @Test
    public void readContentCountsInTheSessionsItWasReadIn() {
        long start = System.currentTimeMillis();
        tracker.onForeground(start);
        RealmDb.trackPageView("story", null, null, 12345L, Content.ContentType.TEXT.getCanonicalName(), "news");
        RealmDb.trackViewedContent(12345L);
        // Story 12346 gets a page view but no trackViewedContent call. The front's view has id 0
        // and no content type.
        RealmDb.trackPageView("story|unread", null, null, 12346L, Content.ContentType.TEXT.getCanonicalName(), "news");
        RealmDb.trackPageView("front", null, null, 0L, null, null);

        assertTrue(RealmDb.isViewed(12345L));
        assertTrue(RealmDb.isConsumed(12345L));
        assertFalse(RealmDb.isConsumed(12346L));
        // Index 0 selects the current session. Only 12345 counts, so a page view alone does not
        // count text content as viewed.
        assertEquals(1, RealmDb.totalContentViewed(0, Content.ContentType.TEXT));

        tracker.onBackground(start + MINUTE);
        tracker.onForeground(start + 40 * MINUTE);
        // The 39-minute absence starts a new session. Index 0 now holds nothing, and the earlier
        // read is found under index 1, the previous session.
        assertEquals(0, RealmDb.totalContentViewed(0, Content.ContentType.TEXT));
        assertEquals(1, RealmDb.totalContentViewed(1, Content.ContentType.TEXT));
    }

    @Test
    public void theFollowTopicPromptIsShownOncePerSession() {
        Application app = RuntimeEnvironment.getApplication();
        // before the first session there is nothing to have been prompted in
        assertFalse(RealmDb.isFollowTopicPromptedForCurrentSession(app));

        long start = System.currentTimeMillis();
        tracker.onForeground(start);
        RealmDb.setFollowTopicPromptedForCurrentSession();
        assertTrue(RealmDb.isFollowTopicPromptedForCurrentSession(app));

        tracker.onBackground(start + MINUTE);
        tracker.onForeground(start + 40 * MINUTE);
        assertFalse(RealmDb.isFollowTopicPromptedForCurrentSession(app));
    }
}
