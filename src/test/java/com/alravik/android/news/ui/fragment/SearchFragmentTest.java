/*
 * Drives a search on the home screen. Each test builds the app with AppHost and reaches the home
 * activity. It then calls search, which opens the toolbar's search item, types a query and fires
 * the keyboard's search action. One test checks that a query matching one story lists exactly one
 * result, and that clicking it launches the standalone story screen showing that story's text. The
 * other checks that a query with no match shows the empty-feed message.
 */
package com.alravik.android.news.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching from the toolbar, and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void aSearchListsTheMatchingStoriesAndOpensOne() throws Exception {
        Application app = AppHost.createApp();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        search(home, "ferry");

        RecyclerView results = home.findViewById(R.id.search_results);
        // Exactly one row for "ferry". The click below relies on that row being the recycler's
        // first laid-out child.
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        Activity story = AppHost.launchNext(app);
        assertTrue(story instanceof ActivityStandaloneNews);
        assertTrue(AppHost.visibleTexts(story).contains("The ferry crosses the bay twelve times a day without burning fuel."));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        Application app = AppHost.createApp();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        search(home, "zeppelin");

        // The visible texts are the failure message, so a failing run shows what the screen held
        // instead.
        assertTrue(AppHost.visibleTexts(home).toString(),
                AppHost.visibleTexts(home).contains(app.getString(R.string.error_message_empty_feed)));
    }

    private static void search(Activity home, String query) {
        shadowOf(home).clickMenuItem(R.id.search_the_app);
        AppHost.run(1000);
        EditText field = home.findViewById(R.id.search_query);
        field.setText(query);
        // The search runs through the editor action, as the keyboard's search key would trigger
        // it, not through a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(3000);
    }
}
