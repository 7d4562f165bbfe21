package com.alravik.android.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.view.natives.ArticleView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/**
 * The app's own record of reading (the user-tracking Realm that caught-up and personal modules
 * read): opening a story from a front counts a session and the story as read in it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTrackingTest {

    @Test
    public void readingAStoryIsTrackedInTheSession() throws Exception {
        Application app = AppHost.createApp();
        Realm.deleteRealm(RealmDb.getRealmConfig());
        RealmDb.initTracking(app);

        Activity story = AppHost.launch(ActivityStandaloneNews.getFrontClickLaunchIntent(app, 10006L, "opinion"));
        AppHost.run(3000);
        // a story counts as read once the reader scrolls it
        ArticleView page = AppHost.findView(story.getWindow().getDecorView(), ArticleView.class);
        AppHost.findView(page, RecyclerView.class).smoothScrollBy(0, 100);
        AppHost.run(1000);

        assertTrue(RealmDb.isViewed(10006L));
        assertTrue(RealmDb.isConsumed(10006L));
        assertEquals(1, RealmDb.totalContentViewed(0, Content.ContentType.TEXT));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, RealmDb.getTrackingEntryByKey(realm, RealmDb.RealmKeys.SESSIONS_COUNT).getCounter());
        }
    }
}
