/*
 * Opens topic pages by tag through ActivityTopic.getTopicTagIntent and checks their title, stories
 * and follow button. A followed topic must then appear, with its stories, on the home screen's
 * topics tab. The second test passes a null name, so the title must come from the loaded stories.
 * It also passes an unknown tag, which must show the no-results title and not the connectivity
 * one.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A topic page shows the topic's stories from the content stand-in; following it puts it in My Topics. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicPageTest {

    /** The "Community" tag of the content stand-in's stories. */
    private static final String COMMUNITY = "0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c06";

    @Test
    public void aFollowedTopicShowsItsStoriesAndJoinsMyTopics() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        home.findViewById(R.id.alerts_tab).performClick();
        AppHost.run(2000);
        // A new install follows nothing, so the tab starts on its empty title and the later check
        // can only be met by the new follow.
        assertTrue(AppHost.visibleTexts(home).contains(app.getString(R.string.no_topics_title)));

        Activity topic = AppHost.launch(ActivityTopic.getTopicTagIntent(app, COMMUNITY, "Community"));
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(topic).contains("Libraries open longer"), 8000));
        assertEquals("Community", title(topic));
        TextView follow = topic.findViewById(R.id.follow_topic_button);
        assertEquals(app.getString(R.string.follow_topic), follow.getText().toString());
        follow.performClick();
        AppHost.run(500);
        // The button text changes to following_topic once the click has taken effect.
        assertEquals(app.getString(R.string.following_topic), follow.getText().toString());

        // Leaving the topics tab and coming back before the check lets it show the newly followed
        // topic.
        home.findViewById(R.id.top_stories_tab).performClick();
        AppHost.run(1000);
        home.findViewById(R.id.alerts_tab).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Community"), 5000));
        assertTrue(AppHost.visibleTexts(home).contains("Libraries open longer"));
    }

    /** A push alert may name a topic by id alone; a topic may have no stories at all. */
    @Test
    public void aNamelessTopicIsNamedByItsStoriesAndAnEmptyOneSaysSo() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity nameless = AppHost.launch(ActivityTopic.getTopicTagIntent(app, COMMUNITY, null));
        // Polls until the title reads Community. No name was passed in the intent, so that title
        // can only come from the stories.
        assertTrue(AppHost.runUntil(() -> "Community".equals(title(nameless)), 8000));

        Activity empty = AppHost.launch(ActivityTopic.getTopicTagIntent(app, "no-such-topic", "Nothing"));
        String noResults = app.getString(R.string.search_error_title);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(empty).contains(noResults), 8000));
        // An empty result must not be reported as a network failure.
        assertFalse(AppHost.visibleTexts(empty).contains(app.getString(R.string.connectivity_title)));
    }

    private static String title(Activity topic) {
        // String.valueOf turns a null title into the text "null" instead of throwing, so runUntil
        // can keep polling.
        return String.valueOf(((TextView) topic.findViewById(R.id.toolbar_title)).getText());
    }
}
