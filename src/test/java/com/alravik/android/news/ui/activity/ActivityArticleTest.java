/*
 * Exercises the article readers end to end through AppHost. Tapping a front card opens
 * ActivityArticle, paged over the front's stories. Related-article, breaking-news and
 * developing-news intents open ActivityStandaloneNews with one story, a topics strip, the alert
 * text or a failure view. The tests rely on fixed story ids in the test content, such as 10001,
 * 10003 and 99999. They call run or runUntil so that loading can finish before any view is read.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;
import com.alravik.android.news.tracking.models.PageView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.realm.Realm;

/** Reading a story, in the front's pager or on its own. */
@RunWith(RobolectricTestRunner.class)
public class ActivityArticleTest {

    @Test
    public void aFrontCardOpensItsStoryInAPagerOfTheFront() throws Exception {
        Application app = AppHost.createApp();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        // The Realm is wiped after home is reached, so page views recorded while the front loaded
        // are gone. The query below then sees only what opening the story recorded.
        Realm.deleteRealm(RealmDb.getRealmConfig());
        RealmDb.initTracking(app);
        AppHost.scrollTo(home.getWindow().getDecorView(), "Libraries open longer");
        AppHost.tap(home.getWindow().getDecorView(), "Libraries open longer");
        Activity reader = AppHost.launchNext(app);

        assertTrue(reader instanceof ActivityArticle);
        List<String> texts = AppHost.visibleTexts(reader);
        assertTrue(texts.toString(), texts.contains("County libraries try longer weekend hours"));
        assertTrue(texts.toString(), texts.contains("A six-month pilot keeps three branches open until 8 p.m. on Saturdays."));
        // opened at the tapped story, the front's other stories a swipe away
        ViewPager pager = reader.findViewById(R.id.article_pager);
        // The pager's current position is mapped back through the item provider to a story id.
        // That id must be the tapped card's story, 10003.
        assertEquals(10003, ((ActivityArticle) reader).getItemProvider().getItem(pager.getCurrentItem()).getId());
        // More than two pages shows that the pager holds several of the front's stories, not the
        // tapped one alone.
        assertTrue(pager.getAdapter().getCount() > 2);
        // not the front's first story, and still one page view, under the card's title
        assertTrue(pager.getCurrentItem() > 0);
        // Exactly one PageView must exist for 10003. Its name is the card's title, not the article
        // headline that the reader displays.
        try (Realm realm = Realm.getDefaultInstance()) {
            List<PageView> views = realm.where(PageView.class).equalTo("contentId", 10003L).findAll();
            assertEquals(1, views.size());
            assertEquals("Libraries open longer", views.get(0).getName());
        }
    }

    @Test
    public void theTopicsStripShowsEachTopicThatHasStoriesWithOneOfItsOwn() throws Exception {
        Application app = AppHost.createApp();
        Activity reader = AppHost.launch(ActivityStandaloneNews.getRelatedArticleLaunchIntent(app, 10001));
        // Gives the standalone story two seconds to load before scrolling down to the strip below
        // it.
        AppHost.run(2000);
        AppHost.scrollTo(reader.getWindow().getDecorView(), "Follow the election");
        RecyclerView strip = reader.findViewById(R.id.topics_view);

        // the story's own topic, then the card to see all; Elections and Economy have no stories
        assertTrue(AppHost.runUntil(() -> strip.getAdapter().getItemCount() == 2
                && AppHost.findText(strip, "Transportation") != null, 20000));
        // The first child must carry one of three headlines. Any of them passes, so which story of
        // the topic is shown is not fixed.
        String headline = ((TextView) strip.getChildAt(0).findViewById(R.id.topic_article_headline)).getText().toString();
        assertTrue(headline, List.of("Plan to repair rural bridges", "Island town's solar ferry", "Volunteers restore a footbridge")
                .contains(headline));
    }

    @Test
    public void theBreakingNewsBannerOpensItsStoryAlone() throws Exception {
        Application app = AppHost.createApp();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        AppHost.tap(home.getWindow().getDecorView(), "Storm warning for the river valley until 9 p.m.");
        Activity reader = AppHost.launchNext(app);

        assertTrue(reader instanceof ActivityStandaloneNews);
        assertTrue(AppHost.visibleTexts(reader).toString(),
                AppHost.visibleTexts(reader).contains("County libraries try longer weekend hours"));
        // A single pager page: the banner's story is shown alone, with nothing to swipe to.
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.article_pager)).getAdapter().getCount());
    }

    @Test
    public void developingNewsShowsTheAlertTextAndAMissingStoryAnError() throws Exception {
        Application app = AppHost.createApp();
        Activity developing = AppHost.launch(ActivityStandaloneNews.getDevelopingBreakingNewsIntent(app,
                "Bridge closed", "Crews are inspecting the span."));
        AppHost.run(500);
        assertTrue(AppHost.visibleTexts(developing).containsAll(List.of("Bridge closed", "Crews are inspecting the span.")));

        // Id 99999 has no story in the test content, so loading fails and the failure view must
        // show the connectivity title.
        Activity missing = AppHost.launch(ActivityStandaloneNews.getRelatedArticleLaunchIntent(app, 99999));
        AppHost.run(2000);
        assertTrue(missing.findViewById(R.id.failure_view).isShown());
        assertTrue(AppHost.visibleTexts(missing).contains(app.getString(R.string.connectivity_title)));
    }
}
