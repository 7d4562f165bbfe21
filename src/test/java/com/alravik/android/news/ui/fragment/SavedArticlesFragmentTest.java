package com.alravik.android.news.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.view.FrontArticle;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saving a story from a front, finding it in the saved list, also after the app starts again, and
 * reading it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedArticlesFragmentTest {
    @Test
    public void aStorySavedFromItsCardIsListedAndOpensFromTheList() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        String title = saveACard(home);
        assertEquals(1, SavedContent.size());
        String headline = SavedContent.toReverseArrayList().get(0).getHeadline();

        home.findViewById(R.id.saved_articles_tab).performClick();
        AppHost.run(2000);
        AppHost.tap(home.getWindow().getDecorView(), title);
        Activity story = AppHost.launchNext(app);
        assertTrue(story instanceof ActivityStandaloneNews);
        assertTrue(AppHost.visibleTexts(story).contains(headline));
    }

    @Test
    public void aStorySavedInOneRunIsListedAfterTheAppStartsAgain() throws Exception {
        Application app = AppHost.createNewInstall();
        String title = saveACard(AppHost.followToHome(app, (screen, page) -> { }));
        // the write that saveToDisk queues for SavedArticlesService (Robolectric's job scheduler
        // runs no queued work)
        SavedContent.save(app);
        String file = UrlProducer.getSavedArticlesFilePath(app);
        assertTrue(AppHost.runUntil(() -> NewsContent.getContentFile(file) != null, 5000));

        // the process ends and starts again: the data folder is kept, the in-memory list is not
        SavedContent.clear();
        app.onCreate();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        home.findViewById(R.id.saved_articles_tab).performClick();
        AppHost.run(2000);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains(title));
    }

    /** Saves the first story card with a save icon, scrolling the front to it; its title. */
    private static String saveACard(Activity home) {
        View card = card(home.getWindow().getDecorView());
        for (int step = 0; card == null && step < 20; step++) {
            ((RecyclerView) home.findViewById(R.id.list)).scrollBy(0, 200);
            AppHost.run(200);
            card = card(home.getWindow().getDecorView());
        }
        String title = ((TextView) card.findViewById(R.id.main_text)).getText().toString();
        card.findViewById(R.id.icon_1).performClick();
        return title;
    }

    /** The first story card with a save icon. */
    private static View card(View view) {
        if (view instanceof FrontArticle && view.findViewById(R.id.icon_1).isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = card(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
