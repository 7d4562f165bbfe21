/*
 * Browses the fronts of a new install on which onboarding is already acknowledged. Each test
 * starts ActivityNavigation through the home helper with its own extras. Order is read from the
 * visible texts through at, which matches front rows by the start of their headlines. The tests
 * cover the Discover order, a section front chosen by the SECTION and MODULE extras and one of its
 * ribbon tabs, loading more stories below the top stories, and a refresh started through the
 * fragment's presenter.
 */
package com.alravik.android.news.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** Browsing the fronts: Discover, a section front's ribbon, load more and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FrontBrowseTest {

    @Test
    public void discoverListsTheMostReadStoriesFirst() throws Exception {
        Activity home = home(new Intent());
        home.findViewById(R.id.most_popular_tab).performClick();
        AppHost.runUntil(() -> at(home, "Island town's solar ferry") >= 0, 6000);

        // most read first (the stand-in's 30-day page views): the Gulls' win (1580), then the ferry (1210);
        // a front row shows the story's short headline (Article.getTitle)
        assertTrue(AppHost.visibleTexts(home).toString(), at(home, "Gulls rally to win opener") >= 0);
        // Positions compare list order, so this holds only while both headlines are shown at once.
        // A missing one gives -1 and would sort first.
        assertTrue(at(home, "Gulls rally to win opener") < at(home, "Island town's solar ferry"));
    }

    @Test
    public void aTabOfTheSubsectionRibbonShowsItsFront() throws Exception {
        Activity home = home(new Intent().putExtra(StringTags.SECTION, "news").putExtra(StringTags.MODULE, "news-nation"));
        assertTrue(AppHost.visibleTexts(home).containsAll(List.of("Top Stories", "Nation", "World")));
        // getCurrentModule is static on ActivityNavigation, and here it must match the module
        // named in the launch extras.
        assertEquals("news-nation", ActivityNavigation.getCurrentModule().getName());

        AppHost.tap(home.getWindow().getDecorView(), "World");
        AppHost.run(3000);
        assertEquals("news-world", ActivityNavigation.getCurrentModule().getName());
        // World is the third ribbon tab, index 2, after Top Stories and Nation.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.section_pager)).getCurrentItem());
        assertTrue(at(home, "Island town's solar ferry") >= 0);
    }

    @Test
    public void theEndOfTheTopStoriesLoadsMoreStories() throws Exception {
        Activity home = home(new Intent());
        // A result of -1 confirms the story is not on the home front before scrolling loads more.
        assertEquals(-1, at(home, "Youth league adds girls' division"));

        AppHost.scrollTo(home.getWindow().getDecorView(), home.getString(R.string.more_stories_header));
        // a story that isn't on the home front, from the stand-in's newest stories
        AppHost.scrollTo(home.getWindow().getDecorView(), "Youth league adds girls' division");
    }

    @Test
    public void pullingTheFrontDownLoadsItAgain() throws Exception {
        Activity home = home(new Intent());
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // Setting refreshing by hand and calling onRefresh directly replays the pull gesture
        // without touch events. The front must then clear the spinner.
        swipe.setRefreshing(true);
        SectionNewsListFragment front = (SectionNewsListFragment) ((ActivityNavigation) home).getCurrentFragment();
        front.getPresenter().onRefresh();
        // The wait ends when refreshing stops or after 6000, and the assert below fails if it
        // ended by timing out.
        AppHost.runUntil(() -> !swipe.isRefreshing(), 6000);

        assertFalse(swipe.isRefreshing());
        assertTrue(at(home, "Solar ferry makes its first crossing") >= 0);
    }

    private static Activity home(Intent extras) throws Exception {
        Application app = AppHost.createNewInstall();
        // Onboarding is acknowledged before launch, so the home screen opens directly.
        OnBoardingView.setOnBoardingAcknowledged(app);
        Activity home = AppHost.launch(new Intent(app, ActivityNavigation.class).putExtras(extras));
        AppHost.run(4000);
        return home;
    }

    /** Where the first shown text that begins so stands among the shown texts, or -1. */
    private static int at(Activity home, String start) {
        List<String> texts = AppHost.visibleTexts(home);
        // Matching with startsWith lets a short headline such as "Gulls rally to win opener" match
        // a longer text that begins with it.
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).startsWith(start)) {
                return i;
            }
        }
        return -1;
    }
}
